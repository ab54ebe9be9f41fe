/*
 * BrowserClientProvider whose verify() accepts every call: it logs one info line through the
 * module's logger and returns true.
 */
package com.welnotix.twid.client;

public final class DummyTokenVerifier implements BrowserClientProvider {
    public final TwidClientModule module;

    public DummyTokenVerifier(TwidClientModule twidClientModule) {
        this.module = twidClientModule;
    }

    @Override
    public boolean verify() {
        TwidClientModule.getLogger().info("dummy token verifier called");
        return true;
    }
}
