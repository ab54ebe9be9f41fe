package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.CertService2;

/**
 * Signs a caller-supplied hex hash with the current signer; no data is hashed here.
 */
final class SignPkcs1FromHashTask extends StringTask {

    private final String hash;

    SignPkcs1FromHashTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String hash) {
        super(crypto, resultHandler);
        this.hash = hash;
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().d("signPkcs1FromHash: {}", this.hash);
        String hash2 = TwidCrypto.nullToEmpty(this.hash);
        // A null or empty hash fails before the signer check.
        if (TextUtils.isEmpty(hash2)) {
            fail(WebClientError.INVALID_PARAM);
        } else if (this.outer.currentCert == null) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
        } else {
            // The hash string is hex-decoded here; its length is not checked in this task.
            String signature = CertService2.signPkcs1FromHash(this.outer.currentCert, Codecs.fromHex(hash2));
            if (signature == null) {
                fail(WebClientError.SIGN_ERROR);
                return;
            }
            // A failed certificate hash leaves certHash null; the signature is still returned.
            String certFp = null;
            try {
                certFp = Codecs.toHexString(CryptoUtil.sha1(this.outer.currentCert.certBytes));
            } catch (CryptoException e) {
                TwidCrypto.getLogger().o("signPkcs1FromHash calculate cert hash error: ", e);
            }
            succeed(JsonBuilder.signatureBuilder().value(signature).state(this.outer.currentCert.state).serialNumber(this.outer.currentCert.serialNumber).subjectDn(this.outer.currentCert.subjectDn).issuerDn(this.outer.currentCert.issuerDn).notBefore(this.outer.currentCert.notBefore).notAfter(this.outer.currentCert.notAfter).certType(this.outer.currentCert.certType).cert(Codecs.toBase64(this.outer.currentCert.certBytes)).keyUsage(this.outer.currentCert.keyUsage).certHash(certFp));
        }
    }
}
