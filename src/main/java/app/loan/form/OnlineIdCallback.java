/*
 * Handles the reply to the request that starts a new application flow for a
 * LoanOnlineVisitFragment. On code "000" it replaces the shared LoanSession with a fresh one,
 * stores the returned id there, and posts message 9002 with arg1 2. Any other parsed reply posts
 * 9002 with arg1 0. A parse failure or a missing reply posts 2001 and is logged with the request
 * JSON.
 */
package app.loan.form;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class OnlineIdCallback implements HttpRequest.StringCallback {
    public final LoanOnlineVisitFragment owner;
    public final String requestJson;

    public OnlineIdCallback(LoanOnlineVisitFragment owner, String requestJson) {
        this.owner = owner;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String json) {
        // Starts as the default failure text so the null-reply path can reuse it both as the
        // message payload and as the logged error.
        String error = "查詢申辦進度流程失敗，請稍候再試";
        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(json, Outputdata2.class);
                if (data != null && data.Code.equals("000")) {
                    owner.sessionInfo.logInfo("LoanOnlineVistFragment", "Request result", "---取得新的流程OnlineID success---");

                    // The session is renewed before loanId is written, so the new id lands in the
                    // fresh instance rather than the old one.
                    LoanSession.renewInstance();
                    LoanSession.getInstance().loanId = data.Message;
                    // On success data.Message carries the new flow id, sent both to the session
                    // and to the fragment.
                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9002, 2, 0, data.Message));
                } else {
                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9002, 0, 0, data != null ? data.Message : "查詢申辦進度流程失敗，請稍候再試"));
                }
                // Reached for success and for a non-"000" reply alike, so only exceptions and a
                // null reply are logged.
                error = null;
            } catch (Exception ex) {
                error = StringHelpers.appendExceptionMessage(ex, StringHelpers.newBuilderWith("取得新的流程OnlineID失敗："));
                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, json));
            }
        } else {
            // arg1 1 marks a missing reply, while the exception path sends arg1 0 with the raw
            // reply.
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0, error));
        }
        if (error != null) {
            LogCenter logCenter = owner.sessionInfo;
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", error, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, logCenter, "LoanOnlineVistFragment", "HttpRequest fail");
        }
    }
}
