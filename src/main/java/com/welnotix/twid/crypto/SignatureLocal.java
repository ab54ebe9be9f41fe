/*
 * Gives each thread its own Signature, created lazily on that thread's first get() from the shared
 * key and options through PkiHelper.createSignature; a CryptoException is wrapped in
 * TwidRuntimeException because initialValue cannot throw checked exceptions.
 */
package com.welnotix.twid.crypto;

import com.welnotix.crypto.CryptoException;
import com.welnotix.twid.TwidRuntimeException;

import java.security.PrivateKey;
import java.security.Signature;

public final class SignatureLocal extends ThreadLocal {
    public final PrivateKey key;
    public final HashOptions options;

    public SignatureLocal(PrivateKey key, HashOptions options) {
        this.key = key;
        this.options = options;
    }

    private Signature createSignature() {
        try {
            return PkiHelper.createSignature(this.key, this.options);
        } catch (CryptoException e) {
            throw new TwidRuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Signature initialValue() {
        return createSignature();
    }
}
