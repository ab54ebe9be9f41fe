/*
 * Implements NativeCrypto by delegating each value and transform to a TWCANamingMembers object,
 * after the constructor tries to load the native library. A failed load is logged at debug level
 * and swallowed, so construction still succeeds. Callers get strings and byte arrays back directly
 * from the delegated calls.
 */
package com.welnotix.twid.crypto;

import android.util.Log;

import com.welnotix.TWCANamingMembers;

public final class NativeIdentitySourceImpl implements NativeCrypto {
    private TWCANamingMembers library = new TWCANamingMembers();
    
    public NativeIdentitySourceImpl() {
        // Skips loading when the library object already reports it as loaded.
        if (library.loaded) return;

        // UnsatisfiedLinkError is an Error, not an Exception, so it has to be named separately to
        // be caught here.
        try{
            System.loadLibrary("namingmenbers");
            // Set only after loadLibrary returns normally, so a failed load leaves the flag
            // unchanged.
            library.loaded = true;
        }catch (Exception | UnsatisfiedLinkError ex){
            Log.d("IdLib", "load Exception," + ex.getMessage());
        }
    }

    @Override
    public final String getPrimaryValue() {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.getM2();
    }

    @Override
    public final byte[] transformPrimary(byte[] data) {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.doC1(data);
    }

    @Override
    public final String getSecondaryValue() {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.getM3();
    }

    @Override
    public final byte[] transformSecondary(byte[] data) {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.doC2(data);
    }

    @Override
    public final String getDbKey() {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.getM4();
    }

    @Override
    public final byte[] getSeedBytes() {
        if (null==library)
            throw new IllegalStateException("lib 未初始化");
        return library.getM6(8);
    }
}
