/*
 * Dagger factory for TwidCrypto: each get() constructs a new instance with its no-argument
 * constructor and then lets the members injector fill its fields.
 */
package com.welnotix.twid.client;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class TwidCryptoFactory implements Factory<TwidCrypto> {
    private final MembersInjector<TwidCrypto> membersInjector;

    private TwidCryptoFactory(MembersInjector<TwidCrypto> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public TwidCrypto get() {
        TwidCrypto crypto = new TwidCrypto();
        // Without this step the returned object would have all its injected fields null.
        membersInjector.injectMembers(crypto);
        return crypto;
    }

    public static Factory<TwidCrypto> create(MembersInjector<TwidCrypto> membersInjector) {
        return new TwidCryptoFactory(membersInjector);
    }
}
