/*
 * Looks up a certificate for the browser. execute sanitizes the web company and user ids and
 * requires both. It requires the company to equal the client's bound comNo, then takes the first
 * cert that the client's cert store holds for that pair. The fields of that cert are sent back as
 * cert JSON.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.util.Codecs;

/**
 * Replies the first usable certificate of the web company and user, or CERT_NOT_FOUND.
 */
final class CheckCertTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String webComId;
    private final String userId;

    CheckCertTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String webComId, String userId) {
        crypto.super(resultHandler);
        this.client = client;
        this.webComId = webComId;
        this.userId = userId;
    }

    @Override
    public final void execute() throws CryptoException {
        TwidBrowserClient.getLogger().debug("CheckCert: {}, {}", webComId, userId);
        String webComIdVal = TwidBrowserClient.sanitize(webComId);
        String userIdVal = TwidBrowserClient.sanitize(userId);
        // Parameters are checked before authorization, so an empty id reports INVALID_PARAM even
        // for a foreign company.
        if (TextUtils.isEmpty(webComIdVal) || TextUtils.isEmpty(userIdVal)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        // The comparison is exact, so a company id that differs only in case gets
        // UNAUTHORIZED_WEBCOM.
        if (!client.webInfo.comNo.equals(webComIdVal)) {
            fail(WebClientError.UNAUTHORIZED_WEBCOM);
            return;
        }
        CertRecord cert = client.certStore.getFirstCert(webComIdVal, userIdVal);
        if (cert == null) {
            fail(WebClientError.CERT_NOT_FOUND);
            return;
        }
        // The cert bytes are used twice: as Base64 for the body, and as a hex SHA-1 digest for the
        // fingerprint.
        reply(JsonBuilder.certBuilder()
                .setSerialNumber(cert.sn)
                .setNotBefore(cert.notBefore)
                .setNotAfter(cert.notAfter)
                .setIssuerDn(cert.issuerDn)
                .setSubjectDn(cert.subjectDn)
                .setCommonName(cert.cn)
                .setState(cert.state)
                .setErrTry(cert.errTry)
                .setCertBase64(Codecs.toBase64(cert.cert))
                .setCertName(cert.certName)
                .setCertFingerprint(Codecs.toHexString(CryptoUtil.sha1(cert.cert))));
    }
}
