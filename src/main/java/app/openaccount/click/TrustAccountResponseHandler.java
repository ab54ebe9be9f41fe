/*
 * Handles the reply to the account eligibility query. On Rcode "000" it copies the session's
 * account and password into credentials and posts a message chosen by type. A null reply, a
 * rejection or an exception each set one message string, and a tail block logs that string with
 * the request JSON and posts it as 0x7D1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.UserAccount;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class TrustAccountResponseHandler implements HttpRequest.StringCallback {
    /**
     * The activity whose handler receives every result and whose sessionManager does the logging.
     */
    public final OpenOptionActivity activity;
    public final UserAccount credentials;
    /**
     * Supplies userAccount and userPassword on success. Logging goes through the activity's own
     * sessionManager instead.
     */
    public final SessionManager sessionManager;
    /**
     * Compared as a string: "1" and "4" pick the success message.
     */
    public final String type;
    public final String requestJson;

    public TrustAccountResponseHandler(OpenOptionActivity activity,
                                       UserAccount credentials,
                                       SessionManager sessionManager,
                                       String type,
                                       String requestJson) {
        this.activity = activity;
        this.credentials = credentials;
        this.sessionManager = sessionManager;
        this.type = type;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long tag, String response) {
        // Stays null on success. Any non-null value is the failure text.
        String message = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(response, SendResult.class);
                // A missing Rcode throws NullPointerException here, and the catch turns it into a
                // failure message.
                if (sendResult.Rcode.equals("000")) {
                    activity.sessionManager.logInfo("OpenOptionActivity",
                            "Request result",
                            "---查詢開戶資格 success---");
                    // The credentials are copied before the handler is told, so they are already
                    // set when it reacts.
                    credentials.setID(sessionManager.userAccount);
                    credentials.setPW(sessionManager.userPassword);
                    // "1" posts 0x2329 and "4" posts 0x232A. Any other type succeeds silently,
                    // with the credentials set but no message posted.
                    if (type.equals("1")) {
                        activity.handler.sendMessage(
                                activity.handler.obtainMessage(0x2329, 0x01, 0x00));
                    } else if (type.equals("4")) {
                        activity.handler.sendMessage(
                                activity.handler.obtainMessage(0x232A, 0x01, 0x00));
                    }
                } else {
                    // A rejection shows the server's Meg text after the fixed prefix.
                    message = "查詢開戶資格失敗:" + sendResult.Meg;
                }
            } catch (Exception e) {
                message = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "查詢開戶資格失敗:"));
            }
        } else {
            // A null response is reported as a connection failure with a retry hint.
            message = "查詢開戶資格連線失敗，請稍候再試。";
        }

        if (message != null) {
            // Unlike the other handlers, this one logs the request JSON rather than query params
            // alongside the error text.
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", message, ", json:"),
                    requestJson, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(0x7D1, 0x01, 0x00, message));
        }
    }
}
