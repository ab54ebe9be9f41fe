/*
 * Singleton factory whose get returns a new NativeIdentitySourceImpl on every call; only the
 * factory object itself is shared through getInstance.
 */
package com.welnotix.twid.crypto;

import dagger.internal.Factory;

public final class NativeIdentitySourceFactory implements Factory<NativeIdentitySourceImpl> {
    private static final NativeIdentitySourceFactory instance = new NativeIdentitySourceFactory();

    @Override
    public NativeIdentitySourceImpl get() {
        return new NativeIdentitySourceImpl();
    }

    public static Factory<NativeIdentitySourceImpl> getInstance() {
        return instance;
    }

}
