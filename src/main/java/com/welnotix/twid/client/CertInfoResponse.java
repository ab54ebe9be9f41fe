/*
 * Parses a certificate-info JSON string into a plain holder, giving absent keys defaults instead
 * of failing.
 */
package com.welnotix.twid.client;

import org.json.JSONException;
import org.json.JSONObject;

public final class CertInfoResponse {
    public Integer errLimit;
    public boolean isDeviceBinding;
    public boolean isEraseKey;
    public String certName;
    public String csrCn;

    public static CertInfoResponse fromJson(String str) throws JSONException {
        // Text that is not a JSON object makes this throw JSONException to the caller; missing
        // keys never do.
        JSONObject jSONObject = new JSONObject(str);
        CertInfoResponse certInfoResponse = new CertInfoResponse();
        certInfoResponse.isDeviceBinding = jSONObject.optBoolean("isDeviceBinding", false);
        certInfoResponse.errLimit = Integer.valueOf(jSONObject.optInt("errLimit", -1));
        // optInt returns -1 for an absent or non-numeric errLimit, and this turns it and any other
        // negative into null. For example, 3 stays 3 and 0 is kept, while -2 or a missing key
        // gives null.
        if (certInfoResponse.errLimit.intValue() < 0) {
            certInfoResponse.errLimit = null;
        }
        certInfoResponse.isEraseKey = jSONObject.optBoolean("isEraseKey", false);
        certInfoResponse.csrCn = jSONObject.optString("csrCn", null);
        certInfoResponse.certName = jSONObject.optString("certName", null);
        return certInfoResponse;
    }
}
