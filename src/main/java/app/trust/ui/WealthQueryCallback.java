/*
 * Handles the reply to the wealth management query for RequestDataFragment. It dismisses the
 * progress dialog first, then reads Rcode and Meg with org.json. On 000 it sends a success 2001
 * followed by 9001 carrying Meg. Other codes, parse failures and a null result are logged with the
 * request JSON and sent as 2001 with the error text.
 */
package app.trust.ui;

import org.json.JSONObject;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class WealthQueryCallback implements HttpRequest.StringCallback {
    public final RequestDataFragment fragment;
    public final String requestJson;

    public WealthQueryCallback(RequestDataFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String result) {
        // Runs before the outcome is checked, so the dialog closes on success and failure alike.
        RequestDataFragment.dismissProgressDialog(fragment);
        String errorMsg = null;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when Rcode or Meg is missing, and the catch turns
                // that into an error message.
                String rcode = jsonObject.getString("Rcode");
                String data = jsonObject.getString("Meg");
                if (!rcode.equals("000")) {
                    errorMsg = "查詢財富管理失敗：" + data;
                } else {
                    fragment.logger.logInfo("RequestDataFragment", "Request result", "---查詢財富管理 success---");
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "查詢財富管理成功！"));
                    // Meg goes out unparsed as the message's obj.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, data));
                }
            } catch (Exception e) {
                errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢財富管理失敗："));
            }
        } else {
            // A null result counts as a connection failure.
            errorMsg = "查詢財富管理連線失敗，請稍候再試。";
        }
        if (errorMsg != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:"), requestJson, fragment.logger, "RequestDataFragment", "HttpRequest fail");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
