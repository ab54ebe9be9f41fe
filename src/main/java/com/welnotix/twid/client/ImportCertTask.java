/*
 * Imports a certificate issued for a temporary key that was stored earlier for this account,
 * company and user. The task sanitizes and checks its inputs and confirms the company matches the
 * client's. It then finds the temporary key by the certificate's public-key hash, checks phone
 * permission for device-bound keys, and verifies the key password, prompting in a dialog when the
 * key is protected and no password was given. Finally it hands the import to the cert service and
 * turns the status into a reply, a changeWeb call or a specific error.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.Result;
import com.welnotix.async.ValueSink;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.core.R;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.util.DialogUtil;

final class ImportCertTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String webComId;
    private final String userId;
    private final String password;
    private final String certText;

    public ImportCertTask(TwidBrowserClient client, TwidCrypto crypto,
                          TwidCrypto.ResultHandler resultHandler, String webComId,
                          String userId, String password, String certText) {
        crypto.super(resultHandler);
        this.client = client;
        this.webComId = webComId;
        this.userId = userId;
        this.password = password;
        this.certText = certText;
    }

    @Override
    public final void execute() {
        // The password is logged only as *** when present, or null when absent.
        TwidBrowserClient.getLogger().trace("ImportCert: {}, {}, {}, {}", webComId, userId,
                password != null ? "***" : null, certText);

        String webComIdVal = TwidBrowserClient.sanitize(webComId);
        String userIdVal = TwidBrowserClient.sanitize(userId);
        String certVal = TwidBrowserClient.sanitize(certText);
        String passwordVal = TwidBrowserClient.sanitize(password);
        // The password is not required here, because whether one is needed depends on the key's
        // protection flag, which is checked later.
        if (TextUtils.isEmpty(webComIdVal) || TextUtils.isEmpty(userIdVal) || TextUtils.isEmpty(certVal)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }

        if (!client.webInfo.comNo.equals(webComIdVal)) {
            fail(WebClientError.UNAUTHORIZED_WEBCOM);
            return;
        }

        String certId;
        try {
            // The temporary key is found by the hash of the certificate's public key, so a
            // certificate over a different key ends as UNMATCHED_KEY below. A CryptoException
            // while decoding or hashing maps to INVALID_CERT.
            certId = PkiHelper.getCertPublicKeyHash(Codecs.fromBase64(certVal));
        } catch (CryptoException e) {
            fail(WebClientError.INVALID_CERT);
            return;
        }
        if (!client.certStore.hasTempKey(client.webInfo.accountId, webComIdVal, userIdVal, certId)) {
            fail(WebClientError.UNMATCHED_KEY);
            return;
        }
        // This is declared outside the try because the reply choice after the import depends on
        // it.
        boolean isKeyProtected = false;
        try {
            // Phone permission is checked only for keys bound to the device, and any non-OK result
            // ends the task with that error.
            if (client.certStore.checkTempKeyIsDeviceBound(client.webInfo.accountId, webComIdVal, userIdVal, certId)) {
                WebClientError err = client.checkPhonePermission();
                if (err != WebClientError.OK) {
                    fail(err);
                    return;
                }
            }

            isKeyProtected = client.certStore.hasTempKeyPwd(client.webInfo.accountId, webComIdVal, userIdVal, certId);

            // The prompt is shown only when no password came with the request and the key has one.
            // An unprotected key goes on with whatever value was passed.
            if(TextUtils.isEmpty(passwordVal) && isKeyProtected){
                // The dialog runs inside the executor call, and its sink value comes back here as
                // result.value.
                Result<String, WebClientError> result = client.crypto.executor.executeBlocking(null, new AsyncFunction<Void, String>() {
                    @Override
                    public void process(Void value, ValueSink<String> sink) {
                        promptPassword(sink);
                    }

                    private void promptPassword(final ValueSink<String> sink) {
                        client.dialogs.add(DialogUtil.showLayoutDialog(
                                client.context,
                                client.context.getString(R.string.twid_title_dialog_pwd_verify_cert),
                                R.layout.twid_dialog_custom_pwd_verify,
                                client.new PasswordDialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // A confirm without a password shows the same dialog again
                                        // on the same sink, so only a confirmed password or a
                                        // cancel ends the wait.
                                        if (password != null) {
                                            sink.onValue(password);
                                        } else {
                                            promptPassword(sink);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A cancel delivers null, which the empty check below
                                        // turns into ERROR.
                                        sink.onValue(null);
                                    }
                                }));
                    }
                }, 0);

                if (result.error != null) {
                    fail(result.error);
                    return;
                } else if (TextUtils.isEmpty(result.value)) {
                    fail(WebClientError.ERROR);
                    return;
                }
                passwordVal = result.value;
            }
            // The password check runs for unprotected keys too, using the caller's value, and the
            // store decides whether it matches.
            if (!client.certStore.checkTempKeyPwd(client.webInfo.accountId, webComIdVal, userIdVal, certId, passwordVal)) {
                fail(WebClientError.PASSWORD_INVALID);
                return;
            }
        } catch (DatabaseException e) {
            TwidBrowserClient.getLogger().error("ImportCert error", e);
            fail(WebClientError.ERROR);
            return;
        }

        // The import runs only after every check above has passed. Its failures come back as a
        // status, not as an exception.
        CertService.Result result = client.certService.importCert(client.webInfo.accountId,
                webComIdVal, userIdVal, certVal, passwordVal);

        TwidBrowserClient.getLogger().trace("import MyWeb cert Complete");

        switch (result.status) {
            case OK:
                // On OK, the result value is read as the stored CertRecord.
                CertRecord cert = (CertRecord) result.value;
                String certFingerprint = null;
                // A failed SHA-1 only leaves the fingerprint null, and the import still counts as
                // successful.
                try {
                    certFingerprint = Codecs.toHexString(CryptoUtil.sha1(cert.cert));
                } catch (CryptoException e) {
                    TwidBrowserClient.getLogger().error("cert import error: ", e);
                }
                JsonBuilder.CertBuilder certBuilder =  JsonBuilder.certBuilder()
                        .setSerialNumber(cert.sn)
                        .setNotBefore(cert.notBefore)
                        .setIssuerDn(cert.issuerDn)
                        .setSubjectDn(cert.subjectDn)
                        .setCommonName(cert.cn)
                        .setState(cert.state)
                        .setErrTry(cert.errTry)
                        .setCertBase64(Codecs.toBase64(cert.cert))
                        .setCertName(cert.certName)
                        .setCertFingerprint(certFingerprint);
                // no reply here for an unprotected key once the cert process is done
                if (!isKeyProtected && TwidBrowserClient.isCertProcessDone(client)) {
                    break;
                }
                ClientSession clientSession = ClientSession.getInstance();
                // With a session expiry set, the task calls changeWeb with the session's expiresAt
                // and userId instead of replying with the built certificate.
                if(clientSession.hasExpiry()){
                    TwidBrowserClient.getLogger().info("autoApplyCertClientWeb is Valid");
                    client.changeWeb(clientSession.expiresAt, clientSession.userId);
                }else{
                    TwidBrowserClient.getLogger().info("autoApplyCertClientWeb is not Valid");
                    reply(certBuilder);
                }
                break;
            // Each remaining status maps to its own WebClientError, and any unlisted status
            // becomes ERROR.
            case PERMISSION:
                fail(WebClientError.PHONE_PERMISSION_NOT_GRANTED);
                break;
            case LOAD_KEY:
                fail(WebClientError.LOAD_KEY_ERROR);
                break;
            case PARSE_CERT:
                fail(WebClientError.INVALID_CERT);
                break;
            case STORE_CERT:
                fail(WebClientError.STORE_CERT_ERROR);
                break;
            case IMPORT_CERT:
                fail(WebClientError.IMPORT_CERT_ERROR);
                break;
            default:
                fail(WebClientError.ERROR);
                break;
        }
    }
}
