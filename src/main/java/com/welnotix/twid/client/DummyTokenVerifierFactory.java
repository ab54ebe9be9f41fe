package com.welnotix.twid.client;

import d.b.b_2;

public final class DummyTokenVerifierFactory implements b_2<BrowserClientProvider> {
    private final TwidClientModule module;

    private DummyTokenVerifierFactory(TwidClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DummyTokenVerifier get() {
        return new DummyTokenVerifier(module);
    }

    public static b_2<BrowserClientProvider> create(TwidClientModule module) {
        return new DummyTokenVerifierFactory(module);
    }
}
