/*
 * Signs a list of texts with PKCS#1 using the signer stored by SelectSignerTask and replies with
 * all signatures joined by "||" along with the signer's cert details. Inputs are checked before
 * the signer, encoded by the mode bits, and signed in one CertService2 call, and the number of
 * signatures must equal the number of inputs.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

final class SignPkcs1BatchTask extends TwidCrypto.StringTask {

    private final List inputs;
    private final long mode;

    SignPkcs1BatchTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, long mode, List inputs2) {
        crypto.super(resultHandler);
        this.mode = mode;
        this.inputs = inputs2;
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().debug("signPkcs1Batch({}): {}", this.mode, this.inputs);
        // A null or empty list, or any null or empty item, fails with INVALID_PARAM before the
        // signer is checked.
        if (this.inputs == null || this.inputs.isEmpty()) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        for (String text : (List<String>) this.inputs) {
            if (TextUtils.isEmpty(text)) {
                fail(WebClientError.INVALID_PARAM);
                return;
            }
        }
        if (this.outer.currentCert == null) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        List dataBytesList = new ArrayList();
        for (String text2 : (List<String>) this.inputs) {
            // Bit 1 picks UTF-8, otherwise bit 2 picks Big5, otherwise UTF-16LE; mode 3 gives
            // UTF-8 because bit 1 is tested first, and mode 0 gives UTF-16LE.
            if ((this.mode & 1) == 1) {
                dataBytesList.add(Codecs.utf8ToBytes(text2));
            } else if ((this.mode & 2) == 2) {
                dataBytesList.add(Codecs.toBig5Bytes(text2));
            } else {
                dataBytesList.add(Codecs.toUtf16LeBytes(text2));
            }
        }
        // The same mode is passed on to the signer along with the encoded bytes.
        List<String> signatures = CertService2.signPkcs1Batch(this.outer.currentCert, dataBytesList, this.mode);
        // A null list or a count that differs from the number of inputs fails with SIGN_ERROR.
        if (signatures == null || signatures.size() != dataBytesList.size()) {
            fail(WebClientError.SIGN_ERROR);
            return;
        }
        // Two signatures sigA and sigB become "sigA||sigB", in the order the signer returned them.
        String concatSig = CommonUtil.join(signatures, "||");
        String certFp = null;
        try {
            // Hashing failure is only logged, so the reply then carries a null fingerprint.
            certFp = Codecs.toHexString(CryptoUtil.sha1(this.outer.currentCert.cert));
        } catch (CryptoException e) {
            TwidCrypto.getLogger().error("signPkcs7 calculate cert hash error: ", e);
        }
        reply(JsonBuilder.signatureBuilder().setSignature(concatSig).setState(this.outer.currentCert.state).setSerialNumber(this.outer.currentCert.sn).setSubjectDn(this.outer.currentCert.subjectDn).setIssuerDn(this.outer.currentCert.issuerDn).setNotBefore(this.outer.currentCert.notBefore).setNotAfter(this.outer.currentCert.notAfter).setCertType(this.outer.currentCert.type).setCertBase64(Codecs.toBase64(this.outer.currentCert.cert)).setKeyUsage(this.outer.currentCert.certKeyUsage).setCertFingerprint(certFp));
    }
}
