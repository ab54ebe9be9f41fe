package com.welnotix.twid.cert;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.database.CertStore;
import d.b.b_2;
import f.a.a_2;

/**
 * Builds a new CertServiceImpl on every get(), asking each of the three providers again on every
 * call.
 */
public final class CertServiceFactory
        implements b_2<CertServiceImpl> {
    private CertServiceFactory(
            a_2<CertKeyStore> keyProviderProvider, a_2<CertStore> storeProvider, a_2<PinVerifier> pinVerifierProvider) {
        // These checks are asserts, so null providers are caught only when assertions are enabled.
        assert (keyProviderProvider != null);
        this.keyProviderProvider = keyProviderProvider;
        assert (storeProvider != null);
        this.storeProvider = storeProvider;
        assert (pinVerifierProvider != null);
        this.pinVerifierProvider = pinVerifierProvider;
    }
    @Override
    public CertServiceImpl get() {
        return new CertServiceImpl(
                keyProviderProvider.get(), storeProvider.get(), pinVerifierProvider.get());
    }
    /**
     * The only way to build one, since the constructor is private.
     */
    public static b_2<CertServiceImpl> create(
            a_2<CertKeyStore> keyProviderProvider, a_2<CertStore> storeProvider, a_2<PinVerifier> pinVerifierProvider) {
        return new CertServiceFactory(keyProviderProvider, storeProvider, pinVerifierProvider);
    }

    private final a_2<CertKeyStore> keyProviderProvider;
    private final a_2<CertStore> storeProvider;
    private final a_2<PinVerifier> pinVerifierProvider;
}
