/*
 * Dagger factory that builds a CertServiceImpl from a key store, a CertStore and a CertService2
 * provider, in that constructor order.
 */
package com.welnotix.twid.cert;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.database.CertStore;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CertServiceFactory
        implements Factory<CertServiceImpl> {
    /**
     * Private, so instances come only from create; the asserts reject null providers only when
     * Java assertions are enabled.
     */
    private CertServiceFactory(
            Provider<CertKeyStore> keyProviderProvider, Provider<CertStore> storeProvider, Provider<CertService2> pinVerifierProvider) {
        assert (keyProviderProvider != null);
        this.keyProviderProvider = keyProviderProvider;
        assert (storeProvider != null);
        this.storeProvider = storeProvider;
        assert (pinVerifierProvider != null);
        this.pinVerifierProvider = pinVerifierProvider;
    }
    @Override
    public CertServiceImpl get() {
        // Each provider is called on every get(), so whether dependencies are shared depends on
        // the providers, while the CertServiceImpl is always new.
        return new CertServiceImpl(
                keyProviderProvider.get(), storeProvider.get(), pinVerifierProvider.get());
    }
    public static Factory<CertServiceImpl> create(
            Provider<CertKeyStore> keyProviderProvider, Provider<CertStore> storeProvider, Provider<CertService2> pinVerifierProvider) {
        return new CertServiceFactory(keyProviderProvider, storeProvider, pinVerifierProvider);
    }

    private final Provider<CertKeyStore> keyProviderProvider;
    private final Provider<CertStore> storeProvider;
    private final Provider<CertService2> pinVerifierProvider;
}
