/*
 * Signs one data block with the calling thread's Signature, taken from the ThreadLocal, as a
 * Callable for signPkcs1Batch's executor. A RuntimeException from creating that Signature is
 * unwrapped back to its CryptoException cause, so the batch can rethrow it.
 */
package com.welnotix.twid.crypto;

import java.security.Signature;
import java.security.SignatureException;
import java.util.concurrent.Callable;

import com.welnotix.crypto.CryptoException;

public final class SignatureTask implements Callable<byte[]> {
    public final ThreadLocal local;
    public final byte[] data;

    public SignatureTask(ThreadLocal tls, byte[] data) {
        this.local = tls;
        this.data = data;
    }

    private byte[] signBlock() throws CryptoException, SignatureException {
        Signature signature;
        try {
            signature = (Signature) this.local.get();
        } catch (RuntimeException e) {
            if (e.getCause() != null && e.getCause() instanceof CryptoException) {
                throw (CryptoException) e.getCause();
            }
            throw e;
        }
        // sign() resets the Signature, so the next task on this thread starts from a clean state.
        signature.update(this.data);
        byte[] result = signature.sign();
        return result;
    }

    @Override
    public final byte[] call() throws CryptoException, SignatureException {
        return this.signBlock();
    }
}
