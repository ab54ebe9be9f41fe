/*
 * Handles the HTTP reply of a PlusID lookup for CheckUserFragment. The reply is parsed as a
 * SendResult; Rcode 000 stores Meg as the session token and posts 9002 with arg1 1, then 9003. Any
 * other code, a null reply or an exception posts 9002 with arg1 0, and each failure path also logs
 * the error together with the request JSON.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class CheckPlusIdCallback implements HttpRequest.StringCallback {
    private final CheckUserFragment fragment;
    private final String requestJson;

    public CheckPlusIdCallback(CheckUserFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long requestID, String responseString) {
        String errorMsg = null;

        try{
            // Set before parsing, so the fragment counts the check as done even when the reply
            // fails.
            fragment.userDataChecked = true;
            if (responseString != null) {
                SendResult result = new Gson().fromJson(responseString, SendResult.class);
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo("CheckUserFragment", "Request result", "---查詢PlusID success---");
                    TrustSession trustSession = TrustSession.getInstance();
                    // On success Meg carries the token, shared through the TrustSession singleton.
                    trustSession.token = result.Meg;
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 1, 0, ""));
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9003, 1, 0, ""));
                }else{
                    errorMsg = "查詢PlusID失敗：" + result.Meg;
                    // The handler receives the bare Meg, while the log gets it with the prefix.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 0, 0, result.Meg));
                }
            }else{
                errorMsg = "查詢PlusID連線失敗，請稍候再試。";
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 0, 0, errorMsg));
            }
        } catch (Exception e) {
            errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢PlusID失敗："));
            // Here the handler gets the raw response text rather than errorMsg.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 0, 0, responseString));
        }

        // errorMsg stays null only on the success path, so only failures are logged.
        if(errorMsg != null) {
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, fragment.logger, "CheckUserFragment", "HttpRequest fail");
        }
    }
}
