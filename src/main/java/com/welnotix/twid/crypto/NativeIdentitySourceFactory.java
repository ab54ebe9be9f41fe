package com.welnotix.twid.crypto;

import d.b.b_2;

public final class NativeIdentitySourceFactory implements b_2<NativeIdentitySourceImpl> {
    /**
     * One shared factory, but every get() returns a new source that repeats the load check.
     */
    private static final NativeIdentitySourceFactory instance = new NativeIdentitySourceFactory();

    @Override
    public NativeIdentitySourceImpl get() {
        return new NativeIdentitySourceImpl();
    }

    public static b_2<NativeIdentitySourceImpl> getInstance() {
        return instance;
    }

}
