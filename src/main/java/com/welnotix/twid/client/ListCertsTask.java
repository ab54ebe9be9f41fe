/*
 * Lists one user's stored certificates under the client's web company and replies with a list of
 * string maps, one per certificate. Each error branch only sets err, and a single fail call at the
 * end reports INVALID_PARAM, UNAUTHORIZED_WEBCOM or CERT_NOT_FOUND, depending on the branch taken.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.async.ResultCallback;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.database.model.CertRecord;

import java.util.List;
import java.util.Map;

final class ListCertsTask extends TwidCrypto.MapTask<List<Map<String, String>>> {
    private final TwidBrowserClient client;
    private final String webComId;
    private final String userId;

    public ListCertsTask(TwidBrowserClient client, TwidCrypto crypto,
                         ResultCallback<Map<String, List<Map<String, String>>>> resultCallback,
                         String webComId, String userId) {
        crypto.super(resultCallback);
        this.client = client;
        this.webComId = webComId;
        this.userId = userId;
    }

    @Override
    public final void execute() {
        TwidBrowserClient.getLogger().debug("ListCerts: {}, {}", webComId, userId);

        String webComIdVal = TwidBrowserClient.sanitize(webComId);
        String userIdVal = TwidBrowserClient.sanitize(userId);

        WebClientError err;
        if (TextUtils.isEmpty(webComIdVal) || TextUtils.isEmpty(userIdVal)) {
            err = WebClientError.INVALID_PARAM;

        } else if (!client.webInfo.comNo.equals(webComIdVal)) {
            err = WebClientError.UNAUTHORIZED_WEBCOM;

        } else {
            // The store is queried by company and user only, without the account id that
            // ImportCertTask passes.
            List<CertRecord> certs = client.certStore.listCerts(webComIdVal, userIdVal);
            // An empty list is reported as CERT_NOT_FOUND instead of being sent back as an empty
            // array.
            if (!certs.isEmpty()) {
                JsonBuilder.CertListBuilder builder = new JsonBuilder.CertListBuilder();
                for (CertRecord cert : certs) {
                    String certFingerprint = null;
                    try {
                        // A hashing failure leaves this certificate's fingerprint null, but the
                        // certificate is still listed.
                        certFingerprint = Codecs.toHexString(CryptoUtil.sha1(cert.cert));
                    } catch (CryptoException e) {
                        TwidBrowserClient.getLogger().error("check cert error: ", e);
                    }
                    // Each entry carries the same fields that ImportCertTask builds, taken as a
                    // plain map through values so it can go into certList.
                    Map<String, String> certMap = JsonBuilder.certBuilder()
                            .setSerialNumber(cert.sn)
                            .setNotBefore(cert.notBefore)
                            .setIssuerDn(cert.issuerDn)
                            .setSubjectDn(cert.subjectDn)
                            .setCommonName(cert.cn)
                            .setState(cert.state)
                            .setErrTry(cert.errTry)
                            .setCertBase64(Codecs.toBase64(cert.cert))
                            .setCertName(cert.certName)
                            .setCertFingerprint(certFingerprint)
                            .values;
                    builder.certList.add(certMap);
                }
                // The task returns right after replying, so the shared fail below runs only on the
                // error paths.
                reply(builder);
                return;
            }
            err = WebClientError.CERT_NOT_FOUND;
        }
        fail(err);
    }
}
