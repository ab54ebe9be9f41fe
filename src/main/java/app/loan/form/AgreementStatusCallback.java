/*
 * Receives the server's reply to a status-update request made for a LoanAgreementFragment and
 * turns it into a message on that fragment's handler. The reply is parsed with Gson. A parsed
 * reply is sent as message 9003, with arg1 set to 1 for code "000" and 0 otherwise. A reply that
 * is missing or cannot be parsed is sent as message 2001, and those two cases are also logged
 * together with the original request JSON.
 */
package app.loan.form;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class AgreementStatusCallback implements HttpRequest.StringCallback {
    public final LoanAgreementFragment owner;
    /**
     * Request body kept only so it can be attached to the failure log.
     */
    public final String requestJson;

    public AgreementStatusCallback(LoanAgreementFragment owner, String requestJson) {
        this.owner = owner;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String json) {
        // Stays null for any parsed reply, so only the exception path and the null-reply path
        // reach the log at the end.
        String error = null;
        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(json, Outputdata2.class);
                if (data != null && data.Code.equals("000")) {
                    owner.requestLogger.logInfo("LoanAgreementFragment", "Request result", "---更新狀態 success---");
                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9003, 1, 0, data.Message));
                } else {
                    // A null parse result, which Gson returns for an empty body, falls back to a
                    // fixed failure message.
                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9003, 0, 0, data != null ? data.Message : "更新狀態失敗，請稍候再試。"));
                }
            } catch (Exception ex) {
                error = StringHelpers.appendExceptionMessage(ex, StringHelpers.newBuilderWith("更新狀態失敗："));
                // The payload here is the raw reply text, not an error message.
                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, json));
            }
        } else {
            // arg1 1 marks a missing reply, while arg1 0 on the line above marks an unparsable
            // one.
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0, "更新狀態失敗，請稍候再試。"));
            error = "更新狀態連線失敗，請稍候再試。";
        }
        if (error != null) {
            LogCenter logCenter = owner.requestLogger;
            // The text appended after ", json:" is the request body, not the reply.
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", error, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, logCenter, "LoanAgreementFragment", "HttpRequest fail");
        }
    }
}
