/*
 * Signs one text with PKCS#1 using the signer stored by SelectSignerTask after encoding it by the
 * mode bits, then replies with the signature and the signer's cert details. An empty input, a
 * missing signer or a null signature each end the task with a failure.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.CertService2;

final class SignPkcs1Task extends TwidCrypto.StringTask {

    private final String data;
    private final long mode;

    SignPkcs1Task(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String data, long mode) {
        crypto.super(resultHandler);
        this.data = data;
        this.mode = mode;
    }

    @Override
    public final void execute() {
        byte[] dataBytes;
        TwidCrypto.getLogger().debug("signPkcs1: {}", this.data);
        // Null becomes empty, so a null text and an empty text both fail with INVALID_PARAM, which
        // is checked before the signer.
        String data2 = TwidCrypto.nullToEmpty(this.data);
        if (TextUtils.isEmpty(data2)) {
            fail(WebClientError.INVALID_PARAM);
        } else if (this.outer.currentCert == null) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
        } else {
            // Bit 1 picks UTF-8, otherwise bit 2 picks Big5, otherwise UTF-16LE; mode 3 gives
            // UTF-8 because bit 1 is tested first, and mode 0 gives UTF-16LE.
            if ((this.mode & 1) == 1) {
                dataBytes = Codecs.utf8ToBytes(data2);
            } else if ((this.mode & 2) == 2) {
                dataBytes = Codecs.toBig5Bytes(data2);
            } else {
                dataBytes = Codecs.toUtf16LeBytes(data2);
            }
            // The mode is passed on to the signer as well; a null signature fails with SIGN_ERROR.
            String signature = CertService2.signPkcs1(this.outer.currentCert, dataBytes, this.mode);
            if (signature == null) {
                fail(WebClientError.SIGN_ERROR);
                return;
            }
            String certFp = null;
            try {
                // Hashing failure is only logged, so the reply then carries a null fingerprint.
                certFp = Codecs.toHexString(CryptoUtil.sha1(this.outer.currentCert.cert));
            } catch (CryptoException e) {
                TwidCrypto.getLogger().error("signPkcs7 calculate cert hash error: ", e);
            }
            reply(JsonBuilder.signatureBuilder().setSignature(signature).setState(this.outer.currentCert.state).setSerialNumber(this.outer.currentCert.sn).setSubjectDn(this.outer.currentCert.subjectDn).setIssuerDn(this.outer.currentCert.issuerDn).setNotBefore(this.outer.currentCert.notBefore).setNotAfter(this.outer.currentCert.notAfter).setCertType(this.outer.currentCert.type).setCertBase64(Codecs.toBase64(this.outer.currentCert.cert)).setKeyUsage(this.outer.currentCert.certKeyUsage).setCertFingerprint(certFp));
        }
    }
}
