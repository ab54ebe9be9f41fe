/*
 * Handles the reply to the request that adds the online account password. On reply code 000 it
 * logs success, saves the password captured at construction into the account info, and starts the
 * online ID request. On a null response, another code or a parsing exception, it closes the
 * progress dialog if one is showing, logs the error with the request JSON, and sends the text to
 * the handler as message 2001.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

/**
 * Handles the response of the request that adds the online account password.
 */
public class SetPasswordCallback implements HttpRequest.StringCallback {

    private final CalsaFenActivity activity;
    private final String json;
    private final String password;

    public SetPasswordCallback(CalsaFenActivity activity, String json) {
        this.activity = activity;
        this.json = json;
        this.password = activity.accountPasswordEditText.getText().toString();
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String error = null;
        if (response != null) {
            try {
                SendResult output = new Gson().fromJson(response, SendResult.class);
                // A reply with no Rcode makes equals throw, and the catch reports that like any
                // other failure.
                if (!output.Rcode.equals("000")) {
                    error = "新增線上開戶密碼查詢失敗：" + output.Meg;
                } else {
                    activity.logger.logInfo("CalsaFenActivity", "Request result", "---新增線上開戶密碼 success---");
                    // The password is read from the field when the request is created, so a change
                    // made while the request was running is not what gets stored.
                    activity.accountInfo.setPW(password);
                    // setPW runs first, so the password is already stored in accountInfo when the
                    // online ID request is started.
                    CalsaFenActivity.requestOnlineId(activity);
                }
            } catch (Exception e) {
                error = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "新增線上開戶密碼查詢失敗："));
            }
        } else {
            error = "新增線上開戶密碼連線失敗，請稍候再試。";
        }

        if (error != null) {
            // The null and isShowing checks let this path run whether or not a progress dialog was
            // ever created or is still open.
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            // The log entry pairs the error text with the request JSON this callback was built
            // with.
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
                    json,
                    activity.logger,
                    "CalsaFenActivity",
                    "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, error));
        }
    }
}
