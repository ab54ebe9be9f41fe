/*
 * Handles the reply to a request. It parses the JSON into SendResult with Gson and reports to the
 * activity's messageHandler as message 9002, with arg1 1 on success and 0 on failure. On success
 * Meg becomes the session token. On failure an error text is logged together with requestBody,
 * which is kept only for that log.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

public class QueryPlusIdCallback implements HttpRequest.StringCallback {
    public final TrustOpenActivity activity;
    public final String requestBody;
    public QueryPlusIdCallback(TrustOpenActivity a, String rb) {
        activity = a;
        requestBody = rb;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String errorMessage = null;
        if (response != null) {
            try {
                SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                // "000" is the only success code. A null Rcode, or JSON that Gson cannot read or
                // that gives a null result, throws here and lands in the catch.
                if (sendResult.Rcode.equals("000")) {
                    activity.dataHelper.logInfo("TrustOpenActivity", "Request result", "---查詢PlusID success---");
                    // RequestDataFragment later sends this token as goplusid in its status update.
                    TrustSession.getInstance().token = sendResult.Meg;
                    activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9002, 1, 0, ""));
                    // Returning here skips the error log at the end.
                    return;
                }
                errorMessage = "查詢PlusID失敗：" + sendResult.Meg;
                // The handler gets the bare Meg, while the log gets the prefixed text.
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9002, 0, 0, sendResult.Meg));
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢PlusID失敗："));
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9002, 0, 0, errorMessage));
            }
        } else {
            errorMessage = "查詢PlusID連線失敗，請稍候再試。";
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9002, 0, 0, errorMessage));
        }
        // Each failure branch above sets errorMessage, so every failed reply is logged with the
        // request JSON.
        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestBody, activity.dataHelper, "TrustOpenActivity", "HttpRequest fail");
        }
    }
}
