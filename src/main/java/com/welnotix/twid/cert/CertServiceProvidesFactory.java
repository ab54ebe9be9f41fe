/*
 * Dagger factory that hands out the CertServiceImpl from its provider as the CertService
 * interface.
 */
package com.welnotix.twid.cert;

import dagger.internal.Factory;
import javax.inject.Provider;

import java.util.Objects;

public final class CertServiceProvidesFactory

        implements Factory<CertService> {

    private CertServiceProvidesFactory(

            CertServiceModule module, Provider<CertServiceImpl> certServiceProvider) {

        assert (module != null);

        this.module = module;

        assert (certServiceProvider != null);

        this.certServiceProvider = certServiceProvider;
    }

    @Override
    public CertService get() {

        // A null from the provider becomes a NullPointerException carrying this message instead of
        // being returned.
        return Objects.requireNonNull(certServiceProvider.get(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The only way to build one, since the constructor is private; its asserts check arguments
     * only when assertions are enabled.
     */
    public static Factory<CertService> provideCertService(CertServiceModule module, Provider<CertServiceImpl> certServiceProvider) {
        return new CertServiceProvidesFactory(module, certServiceProvider);

    }

    private final CertServiceModule module;

    private final Provider<CertServiceImpl> certServiceProvider;

}
