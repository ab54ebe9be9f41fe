/*
 * Dagger factory for CertService2, the type CertServiceFactory takes as its pin verifier; it reads
 * an AppInfo, a CertStore and a CertKeyStore from its providers and passes them to CertService2's
 * constructor.
 */
package com.welnotix.twid.cert;

import com.welnotix.twid.component.AppInfo;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.database.CertStore;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new CertService2 on every get(). Arguments go in config, store, key store order, which
 * differs from CertServiceFactory.
 */
public final class PinVerifierFactory
        implements Factory<CertService2> {
    /**
     * Private, so instances come from create; the asserts reject null providers only when Java
     * assertions are enabled.
     */
    private PinVerifierFactory(
            Provider<AppInfo> configProvider, Provider<CertStore> storeProvider, Provider<CertKeyStore> keyProviderProvider) {
        assert (configProvider != null);
        this.configProvider = configProvider;
        assert (storeProvider != null);
        this.storeProvider = storeProvider;
        assert (keyProviderProvider != null);
        this.keyProviderProvider = keyProviderProvider;
    }

    @Override
    public CertService2 get() {
        // Each provider is asked again on every call, so whether the store and key store are
        // shared follows the providers' own scoping.
        return new CertService2(
                configProvider.get(), storeProvider.get(), keyProviderProvider.get());
    }

    public static Factory<CertService2> create(
            Provider<AppInfo> configProvider, Provider<CertStore> storeProvider, Provider<CertKeyStore> keyProviderProvider) {
        return new PinVerifierFactory(configProvider, storeProvider, keyProviderProvider);
    }

    private final Provider<AppInfo> configProvider;
    private final Provider<CertStore> storeProvider;
    private final Provider<CertKeyStore> keyProviderProvider;
}
