package com.welnotix.twid.cert;

import d.b.b_2;
import f.a.a_2;

import java.util.Objects;

/**
 * Exposes the CertServiceImpl provider under the CertService interface.
 */
public final class CertServiceProvidesFactory

        implements b_2<CertService> {

    private CertServiceProvidesFactory(

            CertServiceModule module, a_2<CertServiceImpl> certServiceProvider) {

        assert (module != null);

        this.module = module;

        assert (certServiceProvider != null);

        this.certServiceProvider = certServiceProvider;
    }

    @Override
    public CertService get() {

        // A null from the implementation provider throws NullPointerException with this message
        // instead of returning null.
        return Objects.requireNonNull(certServiceProvider.get(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<CertService> provideCertService(CertServiceModule module, a_2<CertServiceImpl> certServiceProvider) {
        return new CertServiceProvidesFactory(module, certServiceProvider);

    }

    private final CertServiceModule module;

    private final a_2<CertServiceImpl> certServiceProvider;

}
