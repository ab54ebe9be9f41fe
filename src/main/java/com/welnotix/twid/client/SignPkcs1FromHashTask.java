/*
 * Signs one hex-encoded hash with PKCS#1 using the signer stored by SelectSignerTask, and replies
 * with the signature and the signer's cert details or fails with INVALID_PARAM,
 * SIGNER_NOT_SELECTED or SIGN_ERROR.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.CertService2;

final class SignPkcs1FromHashTask extends TwidCrypto.StringTask {

    private final String hash;

    SignPkcs1FromHashTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String hash) {
        crypto.super(resultHandler);
        this.hash = hash;
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().debug("signPkcs1FromHash: {}", this.hash);
        // Null becomes empty, so a null hash and an empty hash both fail with INVALID_PARAM, which
        // is checked before the signer.
        String hash2 = TwidCrypto.nullToEmpty(this.hash);
        if (TextUtils.isEmpty(hash2)) {
            fail(WebClientError.INVALID_PARAM);
        } else if (this.outer.currentCert == null) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
        } else {
            // The hash is decoded from hex before signing; a null signature means signing failed.
            String signature = CertService2.signPkcs1FromHash(this.outer.currentCert, Codecs.fromHex(hash2));
            if (signature == null) {
                fail(WebClientError.SIGN_ERROR);
                return;
            }
            String certFp = null;
            try {
                // The fingerprint is the hex SHA-1 of the certificate; if hashing fails, it is
                // logged and left null in the reply.
                certFp = Codecs.toHexString(CryptoUtil.sha1(this.outer.currentCert.cert));
            } catch (CryptoException e) {
                TwidCrypto.getLogger().error("signPkcs1FromHash calculate cert hash error: ", e);
            }
            reply(JsonBuilder.signatureBuilder().setSignature(signature).setState(this.outer.currentCert.state).setSerialNumber(this.outer.currentCert.sn).setSubjectDn(this.outer.currentCert.subjectDn).setIssuerDn(this.outer.currentCert.issuerDn).setNotBefore(this.outer.currentCert.notBefore).setNotAfter(this.outer.currentCert.notAfter).setCertType(this.outer.currentCert.type).setCertBase64(Codecs.toBase64(this.outer.currentCert.cert)).setKeyUsage(this.outer.currentCert.certKeyUsage).setCertFingerprint(certFp));
        }
    }
}
