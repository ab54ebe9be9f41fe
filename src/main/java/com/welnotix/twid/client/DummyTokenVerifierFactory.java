/*
 * Dagger factory that creates a new DummyTokenVerifier on each get(), passing the module it was
 * built with; get() declares the concrete type, which still satisfies
 * Factory<BrowserClientProvider>.
 */
package com.welnotix.twid.client;

import dagger.internal.Factory;

public final class DummyTokenVerifierFactory implements Factory<BrowserClientProvider> {
    private final TwidClientModule module;

    private DummyTokenVerifierFactory(TwidClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DummyTokenVerifier get() {
        return new DummyTokenVerifier(module);
    }

    public static Factory<BrowserClientProvider> create(TwidClientModule module) {
        return new DummyTokenVerifierFactory(module);
    }
}
