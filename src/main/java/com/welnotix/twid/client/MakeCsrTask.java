/*
 * Generates a key and a certificate signing request for a user of the client's web company. Inputs
 * are sanitized, optional JSON options are parsed into CertInfoResponse, and the company and key
 * size are checked. When a store option is set but no password came, a blocking dialog asks for
 * one. Phone permission is checked when the web info requires it, then the cert service is called.
 * The task replies with the CSR string or fails with an error mapped from the status.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.Result;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.core.R;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.util.DialogUtil;

import org.json.JSONException;

final class MakeCsrTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final int keyBits;
    private final String webComId;
    private final String userId;
    private final String password;
    private final int storeOption;
    private final String options;

    public MakeCsrTask(TwidBrowserClient client, TwidCrypto crypto,
                       TwidCrypto.ResultHandler resultHandler, int keyBits,
                       String webComId, String userId, String password,
                       int storeOption, String options) {
        crypto.super(resultHandler);
        this.client = client;
        this.keyBits = keyBits;
        this.webComId = webComId;
        this.userId = userId;
        this.password = password;
        this.storeOption = storeOption;
        this.options = options;
    }

    @Override
    public final void execute() {
        TwidBrowserClient.getLogger().trace("MakeCSR: {}, {}, {}, {}, {}, {}", keyBits, webComId, userId,
                password != null ? "***" : null, storeOption, options);

        CsrOptions storeOptionVal = TwidBrowserClient.toStoreOption(storeOption);
        String webComIdVal = TwidBrowserClient.sanitize(webComId);
        String userIdVal = TwidBrowserClient.sanitize(userId);
        // A password is kept only when the store option maps to a CsrOptions value. Otherwise it
        // becomes null and no prompt is shown.
        String passwordVal = storeOptionVal != null ? TwidBrowserClient.sanitize(password) : null;
        String optionsVal = TwidBrowserClient.sanitize(options);

        // A zero key size is rejected here as a bad parameter, before the multiple-of-1024 rule
        // below.
        if (TextUtils.isEmpty(webComIdVal) || TextUtils.isEmpty(userIdVal) || keyBits == 0) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }

        CertInfoResponse certInfo = null;

        if(!TextUtils.isEmpty(optionsVal)){
            try {
                // Option JSON that fails to parse rejects the whole request as INVALID_PARAM
                // instead of falling back to defaults.
                certInfo = CertInfoResponse.fromJson(optionsVal);
            } catch (JSONException e) {
                TwidBrowserClient.getLogger().warn("MakeCsr options parsing error", e);
                fail(WebClientError.INVALID_PARAM);
                return;
            }
        }else{
            // Without options, a default CertInfoResponse supplies the errLimit, isEraseKey, csrCn
            // and certName passed to makeCsr.
            certInfo = new CertInfoResponse();
        }

        if (!client.webInfo.comNo.equals(webComIdVal)) {
            fail(WebClientError.UNAUTHORIZED_WEBCOM);
            return;
        }

        // Key sizes must be whole multiples of 1024. For example, 2048 passes, while 1536 % 1024 =
        // 512, so 1536 fails.
        if (keyBits % 1024 != 0) {
            fail(WebClientError.INVALID_KEY_BITS);
            return;
        }

        // The set-password dialog is used here, and its title and layout differ from the verify
        // dialog in ImportCertTask.
        if (storeOptionVal != null && TextUtils.isEmpty(passwordVal)) {
            // prompt for password
            Result<String, WebClientError> result = client.crypto.executor.executeBlocking(null, new AsyncFunction<Void, String>() {
                @Override
                public void process(Void value, ValueSink<String> sink) {
                    promptPassword(sink);
                }

                private void promptPassword(final ValueSink<String> sink) {
                    client.dialogs.add(DialogUtil.showLayoutDialog(
                            client.context,
                            client.context.getString(R.string.twid_title_dialog_pwd_set_cert),
                            R.layout.twid_dialog_custom_pwd_set,
                            client.new PasswordDialogCallback() {
                        @Override
                        public void onConfirm() {
                            // A confirm without a password shows the dialog again on the same
                            // sink, so only a password or a cancel ends the blocking call.
                            if (password != null) {
                                sink.onValue(password);
                            } else {
                                promptPassword(sink);
                            }
                        }
                        @Override
                        public void onCancel() {
                            sink.onValue(null);
                        }
                    }));
                }
            }, 0);

            // An executor error is passed through unchanged. A cancel arrives as null and, like an
            // empty entry, fails with ERROR.
            if (result.error != null) {
                fail(result.error);
                return;
            } else if (TextUtils.isEmpty(result.value)) {
                fail(WebClientError.ERROR);
                return;
            }
            passwordVal = result.value;
        }

        WebClientError err = WebClientError.OK;
        // Permission is checked only when the web info requires it, and the same flag is passed on
        // to makeCsr.
        if (client.webInfo.needsPhonePermission) {
            err = client.checkPhonePermission();
        }

        if (err == WebClientError.OK) {
            CertService.Result result = client.certService.makeCsr(client.webInfo.accountId,
                        keyBits, webComIdVal, userIdVal, passwordVal, storeOptionVal,
                        client.webInfo.needsPhonePermission, certInfo.errLimit, certInfo.isEraseKey,
                        certInfo.csrCn, certInfo.certName);

            TwidBrowserClient.getLogger().trace("make MyWeb csr Complete");

            // OK replies with the CSR and returns. Every other status sets err and falls through
            // to the shared fail below, as does a failed permission check.
            switch (result.status) {
                case OK:
                    reply(JsonBuilder.csrBuilder().setCsr((String) result.value));
                    return;
                case GEN_KEY:
                    err = WebClientError.GEN_KEY_ERROR;
                    break;
                case STORE_KEY:
                    err = WebClientError.STORE_KEY_ERROR;
                    break;
                case PERMISSION:
                    err = WebClientError.PHONE_PERMISSION_NOT_GRANTED;
                    break;
                default:
                    err = WebClientError.ERROR;
                    break;
            }
        }
        fail(err);
    }
}
