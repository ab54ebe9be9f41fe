/*
 * Signs a list of hex-encoded hashes with PKCS#1 using the signer stored by SelectSignerTask and
 * replies with the signatures joined by "||" along with the signer's cert details. The hashes are
 * validated before the signer is checked, decoded from hex in input order, and passed to
 * CertService2 in one call.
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

final class SignPkcs1FromHashBatchTask extends TwidCrypto.StringTask {
    private final List hashes;

    SignPkcs1FromHashBatchTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, List hashes2) {
        crypto.super(resultHandler);
        this.hashes = hashes2;
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().debug("signPkcs1FromHashBatch: {}", this.hashes);
        // A null or empty list, or any null or empty hash, fails with INVALID_PARAM before the
        // signer is checked.
        if (this.hashes == null || this.hashes.isEmpty()) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        for (String hash : (List<String>) this.hashes) {
            if (TextUtils.isEmpty(hash)) {
                fail(WebClientError.INVALID_PARAM);
                return;
            }
        }
        if (this.outer.currentCert == null) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        List<byte[]> hashByteList = new ArrayList<>();
        // Each hex string is decoded at the same index, so the byte list keeps the input order.
        for (int i = 0; i < this.hashes.size(); i++) {
            hashByteList.add(i, Codecs.fromHex((String) this.hashes.get(i)));
        }
        List<String> signatures = CertService2.signPkcs1FromHashBatch(this.outer.currentCert, hashByteList);
        // A null result fails with SIGN_ERROR; any list that comes back is joined as it is.
        if (signatures == null) {
            fail(WebClientError.SIGN_ERROR);
            return;
        }
        String concatSig = CommonUtil.join(signatures, "||");
        String certFp = null;
        try {
            // The fingerprint is the hex SHA-1 of the certificate; if hashing fails, it is logged
            // and left null in the reply.
            certFp = Codecs.toHexString(CryptoUtil.sha1(this.outer.currentCert.cert));
        } catch (CryptoException e) {
            TwidCrypto.getLogger().error("signPkcs1FromHash calculate cert hash error: ", e);
        }
        reply(JsonBuilder.signatureBuilder().setSignature(concatSig).setState(this.outer.currentCert.state).setSerialNumber(this.outer.currentCert.sn).setSubjectDn(this.outer.currentCert.subjectDn).setIssuerDn(this.outer.currentCert.issuerDn).setNotBefore(this.outer.currentCert.notBefore).setNotAfter(this.outer.currentCert.notAfter).setCertType(this.outer.currentCert.type).setCertBase64(Codecs.toBase64(this.outer.currentCert.cert)).setKeyUsage(this.outer.currentCert.certKeyUsage).setCertFingerprint(certFp));
    }
}
