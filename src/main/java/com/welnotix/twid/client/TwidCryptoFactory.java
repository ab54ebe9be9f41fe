package com.welnotix.twid.client;

import d.a_2;
import d.b.b_2;

public final class TwidCryptoFactory implements b_2<TwidCrypto> {
    private final a_2<TwidCrypto> membersInjector;

    private TwidCryptoFactory(a_2<TwidCrypto> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public TwidCrypto get() {
        TwidCrypto crypto = new TwidCrypto();
        membersInjector.injectMembers(crypto);
        return crypto;
    }

    public static b_2<TwidCrypto> create(a_2<TwidCrypto> membersInjector) {
        return new TwidCryptoFactory(membersInjector);
    }
}
