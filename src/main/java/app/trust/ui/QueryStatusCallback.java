/*
 * Handles the reply to a status query. It parses the JSON into SendResult with Gson and reports to
 * the activity's messageHandler as message 9003, with arg1 1 on success and 0 on failure. On
 * success Meg is read as a stage number and stored on the TrustSession singleton. Each failure is
 * logged together with requestBody, which is kept only for that log.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

public class QueryStatusCallback implements HttpRequest.StringCallback {
    public final TrustOpenActivity activity;
    public final String requestBody;
    public QueryStatusCallback(TrustOpenActivity a, String rb) {
        activity = a;
        requestBody = rb;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String errorMessage = null;
        if (response != null) {
            try {
                SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                // Only "000" counts as success. Parse errors and a null Rcode fall into the outer
                // catch.
                if (sendResult.Rcode.equals("000")) {
                    activity.dataHelper.logInfo("TrustOpenActivity", "Request result", "---查詢狀態 success---");
                    // Stays 1 when Meg is not an integer, e.g. null or "abc".
                    int stageValue = 1;
                    try {
                        stageValue = Integer.valueOf(sendResult.Meg);
                    } catch (Exception ignored) {}
                    // These three values also become 1. So Meg "11" stores stage 1, while Meg "7"
                    // stores 7.
                    if (stageValue == 255 || stageValue == 0 || stageValue == 11) {
                        stageValue = 1;
                    }
                    // RequestDataFragment reads this stage in its 9002 branch to decide whether to
                    // post its status update.
                    TrustSession.getInstance().stage = stageValue;
                    activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9003, 1, 0, ""));
                    return;
                }
                errorMessage = "查詢狀態失敗：" + sendResult.Meg;
                // The handler gets the bare Meg, while the log below gets the prefixed text.
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9003, 0, 0, sendResult.Meg));
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢狀態失敗："));
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9003, 0, 0, errorMessage));
            }
        } else {
            errorMessage = "查詢狀態連線失敗，請稍候再試。";
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9003, 0, 0, errorMessage));
        }
        // Every failure path above sets errorMessage, so each one is logged with the request JSON.
        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestBody, activity.dataHelper, "TrustOpenActivity", "HttpRequest fail");
        }
    }
}
