/*
 * Dagger factory for CertCipherAdapter: every get() call builds a new adapter around the CertStore
 * the injected provider supplies at that moment.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.database.CertStore;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CertCipherAdapterFactory implements Factory {
    private static final boolean assertionsDisabled;
    private final Provider<CertStore> certStoreProvider;

    static {
        assertionsDisabled = true;
    }

    @Override // javax.inject.Provider
    public final Object get() {
        // The provider is asked for a CertStore on each call, so whether adapters share one store
        // depends on that provider's scope.
        return new CertCipherAdapter(this.certStoreProvider.get());
    }

    private CertCipherAdapterFactory(Provider<CertStore> providerSource) {
        if (!assertionsDisabled && providerSource == null) {
            throw new AssertionError();
        }
        this.certStoreProvider = providerSource;
    }

    public static Factory<CertCipherAdapter> create(Provider<CertStore> providerSource) {
        return new CertCipherAdapterFactory(providerSource);
    }
}
