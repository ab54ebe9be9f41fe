package com.welnotix.twid.cert;

import com.welnotix.twid.component.AppInfo;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.database.CertStore;
import d.b.b_2;
import f.a.a_2;

/**
 * Builds a new PinVerifier on every get(). Arguments go in config, store, key store order, which
 * differs from CertServiceFactory.
 */
public final class PinVerifierFactory
        implements b_2<PinVerifier> {
    private PinVerifierFactory(
            a_2<AppInfo> configProvider, a_2<CertStore> storeProvider, a_2<CertKeyStore> keyProviderProvider) {
        // These checks are asserts, so null providers are caught only when assertions are enabled.
        assert (configProvider != null);
        this.configProvider = configProvider;
        assert (storeProvider != null);
        this.storeProvider = storeProvider;
        assert (keyProviderProvider != null);
        this.keyProviderProvider = keyProviderProvider;
    }

    @Override
    public PinVerifier get() {
        return new PinVerifier(
                configProvider.get(), storeProvider.get(), keyProviderProvider.get());
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static b_2<PinVerifier> create(
            a_2<AppInfo> configProvider, a_2<CertStore> storeProvider, a_2<CertKeyStore> keyProviderProvider) {
        return new PinVerifierFactory(configProvider, storeProvider, keyProviderProvider);
    }

    private final a_2<AppInfo> configProvider;
    private final a_2<CertStore> storeProvider;
    private final a_2<CertKeyStore> keyProviderProvider;
}
