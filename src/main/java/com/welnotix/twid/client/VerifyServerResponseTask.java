/*
 * Sanitizes the JSON text, reads its serverAuthCode string and completes only when it exactly
 * equals client.settings.getServerAuthCode().
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server's answer (JSON) against the server auth code of this app.
 */
final class VerifyServerResponseTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String data;

    VerifyServerResponseTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String data) {
        crypto.super(resultHandler);
        this.client = client;
        this.data = data;
    }

    @Override
    public final void execute() {
        String dataVal = TwidBrowserClient.sanitize(data);
        if (TextUtils.isEmpty(dataVal)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        String serverAuthCode;
        try {
            // Text that is not a JSON object throws here and reports INVALID_PARAM; a missing key
            // yields the null fallback instead.
            serverAuthCode = new JSONObject(dataVal).optString("serverAuthCode", null);
        } catch (JSONException e) {
            TwidBrowserClient.getLogger().warn("server response parse error", e);
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        // A missing code and a wrong one both give INVALID_TRUST_TOKEN; the comparison is exact
        // and case-sensitive.
        if (serverAuthCode == null || !serverAuthCode.equals(client.settings.getServerAuthCode())) {
            fail(WebClientError.INVALID_TRUST_TOKEN);
            return;
        }
        complete();
    }
}
