/*
 * Gives each thread its own ContentSigner, created lazily on that thread's first get() through
 * PkiHelper.createContentSigner; a CryptoException is wrapped in TwidRuntimeException because
 * initialValue cannot throw checked exceptions.
 */
package com.welnotix.twid.crypto;

import com.welnotix.crypto.CryptoException;
import com.welnotix.twid.TwidRuntimeException;

import java.security.PrivateKey;

import org.spongycastle.operator.ContentSigner;

public final class SignerLocal extends ThreadLocal {
    public final PrivateKey key;
    public final HashOptions options;

    public SignerLocal(PrivateKey key, HashOptions options) {
        this.key = key;
        this.options = options;
    }

    private ContentSigner createContentSigner() {
        try {
            return PkiHelper.createContentSigner(this.key, this.options);
        } catch (CryptoException e) {
            throw new TwidRuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final ContentSigner initialValue() {
        return createContentSigner();
    }
}
