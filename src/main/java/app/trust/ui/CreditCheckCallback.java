/*
 * Handles the reply to the trust eligibility check for CheckUserFragment. On Rcode 000 it unwraps
 * the company list the server sends inside Meg, stores it as TrustSession's companyList, and sends
 * messages 9004 then 9001. Otherwise it logs the failure with the request JSON and sends message
 * 2001 with the error text.
 */
package app.trust.ui;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.parse_Permetion;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class CreditCheckCallback implements HttpRequest.StringCallback {
    public final CheckUserFragment fragment;
    /**
     * Used only to log failures together with the request that caused them.
     */
    public final String requestJson;

    public CreditCheckCallback(CheckUserFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String result) {
        // Holds the error text; null marks success.
        String merchantAuth;
        try {
            // Set before parsing, so trustChecked is true even when the reply fails.
            fragment.trustChecked = true;
            if (result != null) {
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(result, SendResult.class);
                if (!sendResult.Rcode.equals("000")) {
                    merchantAuth = "信託資格檢查失敗：" + sendResult.Meg;
                } else {
                    fragment.logger.logInfo("CheckUserFragment", "Request result", "---信託資格檢查 success---");
                    merchantAuth = null;
                    // Meg carries the company data as an escaped string. Removing every backslash
                    // and wrapping the result under a CmpData key lets Gson read it as
                    // parse_Permetion: Meg [{\"a\":1}] becomes {"CmpData":[{"a":1}]}. Any
                    // backslash inside the data is removed too.
                    String replaceJson = "{\"CmpData\":" + sendResult.Meg.replace("\\", "") + "}";
                    Gson gson2 = new Gson();
                    parse_Permetion parseData = gson2.fromJson(replaceJson, parse_Permetion.class);
                    // CheckUserNextListener later reads this list by company spinner position.
                    TrustSession.getInstance().companyList = parseData.CmpData;
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9004, 1, 0, ""));
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 1, 0, ""));
                }
            } else {
                // A null result counts as a connection failure.
                merchantAuth = "信託資格檢查連線失敗，請稍候再試。";
            }
        } catch (Exception exception) {
            StringBuilder errorBuilder = StringHelpers.newBuilderWith(
                    "信託資格檢查失敗：");
            merchantAuth = StringHelpers.appendExceptionMessage(exception, errorBuilder);
        }
        if (merchantAuth != null) {
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", merchantAuth, ", json:"),
                    requestJson, fragment.logger, "CheckUserFragment", "HttpRequest fail");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001, 1, 0, merchantAuth));
        }
    }
}
