/*
 * Makes one PKCS#7 signature as a Callable for signPkcs7Batch's executor, using the calling
 * thread's ContentSigner from the ThreadLocal. A RuntimeException raised while creating that
 * signer is unwrapped back to its CryptoException cause.
 */
package com.welnotix.twid.crypto;

import java.util.concurrent.Callable;

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.operator.ContentSigner;

import com.welnotix.crypto.CryptoException;

public final class SignerTask implements Callable<byte[]> {
    public final ThreadLocal local;
    public final X509CertificateHolder holder;
    public final byte[] data;
    public final HashOptions options;

    public SignerTask(ThreadLocal tls, X509CertificateHolder holder, byte[] data, HashOptions options) {
        this.local = tls;
        this.holder = holder;
        this.data = data;
        this.options = options;
    }

    private byte[] signBlock() throws CryptoException {
        ContentSigner signer;
        try {
            signer = (ContentSigner) this.local.get();
        } catch (RuntimeException e) {
            if (e.getCause() != null && e.getCause() instanceof CryptoException) {
                throw (CryptoException) e.getCause();
            }
            throw e;
        }
        // Builds a separate SignedData for this block with the shared certificate holder, so
        // usePss decides encapsulation just as on the sequential path.
        return PkiHelper.signPkcs7Data(signer, this.holder, this.data, this.options);
    }

    @Override
    public final byte[] call() throws CryptoException {
        return signBlock();
    }
}
