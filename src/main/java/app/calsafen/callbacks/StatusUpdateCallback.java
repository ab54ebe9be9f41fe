/*
 * Handles the reply to a status update request. On return code "000" it stores the status in the
 * fragment's userSession and sends message 9002. Otherwise it builds an error text, logs it with
 * the request data and sends message 2001. The error text depends on the cause: a connection
 * message for a null body, the server's Meg for another code, or the exception message for a parse
 * failure.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class StatusUpdateCallback implements HttpRequest.StringCallback {
    private final FutureUploadBankBooksFragment fragment;
    /**
     * Applied to userSession only after the server returns "000".
     */
    private final int status;
    private final String requestData;

    public StatusUpdateCallback(FutureUploadBankBooksFragment fragment, int status, String requestData) {
        this.fragment = fragment;
        this.status = status;
        this.requestData = requestData;
    }

    @Override
    public void onStringResult(long id, String json) {
        // Null means success, and each failure branch below assigns its own text. For example,
        // Rcode "101" with Meg "x" gives the fixed prefix followed by "x".
        String error = null;
        if (json == null) {
            error = "更新狀態連線失敗，請稍候再試。";
        } else {
            try {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(json, SendResult.class);
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---更新狀態 success---");
                    fragment.userSession.setStatus(status);
                } else {
                    error = "更新狀態失敗：" + result.Meg;
                }
            } catch (Exception e) {
                error = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
            }
        }

        if (error == null) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(9002));
        } else {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
                    requestData, fragment.logger, "FutureUploadBankBooksFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, error));
        }
    }
}
