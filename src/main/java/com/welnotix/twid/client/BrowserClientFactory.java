/*
 * Builds TwidBrowserClient instances for Dagger: each get() call creates a new client and has the
 * members injector fill its fields before returning it.
 */
package com.welnotix.twid.client;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class BrowserClientFactory implements Factory {
    private static final boolean assertionsDisabled;
    private final MembersInjector<TwidBrowserClient> membersInjector;

    static {
        assertionsDisabled = true;
    }

    @Override // javax.inject.Provider
    public final Object get() {
        MembersInjector<TwidBrowserClient> membersInjector2 = this.membersInjector;
        TwidBrowserClient twidBrowserClient = new TwidBrowserClient();
        // Injection runs before the return, so a caller never receives a client whose injected
        // fields are still unset.
        membersInjector2.injectMembers(twidBrowserClient);
        return twidBrowserClient;
    }

    private BrowserClientFactory(MembersInjector<TwidBrowserClient> membersInjector2) {
        // This check throws only while assertionsDisabled is false, and the static block sets it
        // to true, so a null injector is stored as is.
        if (!assertionsDisabled && membersInjector2 == null) {
            throw new AssertionError();
        }
        this.membersInjector = membersInjector2;
    }

    public static Factory<TwidBrowserClient> create(MembersInjector<TwidBrowserClient> membersInjector2) {
        return new BrowserClientFactory(membersInjector2);
    }
}
