/*
 * Reports the result of a status-update request to the fragment's handler. A "000" code posts 9003
 * with arg1 1, and any other code posts 9003 with arg1 0, using a fallback text when the body
 * parsed to null. A parse exception posts 2001 with the raw response, and a null result posts 2001
 * with a connection-failure text. Only those two failure paths write the request JSON to the log.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

// Callback for "更新狀態" (update status) JSON request.
public class UpdateStatusCallback implements HttpRequest.StringCallback {
    public final LoanRelationFragment fragment;
    /**
     * This is the request body, kept only for the failure log.
     */
    public final String requestJson;

    public UpdateStatusCallback(LoanRelationFragment f, String json) {
        fragment = f;
        requestJson = json;
    }

    @Override
    public void onStringResult(long id, String result) {
        Outputdata2 parsed;
        String error;
        if (null != result) {
            try {
                Gson gson = new Gson();
                parsed = gson.fromJson(result, Outputdata2.class);
                if (parsed != null && parsed.Code.equals("000")) {
                    fragment.logger.logInfo("LoanRelationFragment", "Request result",
                            "---更新狀態 success---");
                    fragment.handler.sendMessage(
                            fragment.handler.obtainMessage(9003, 1, 0, parsed.Message));
                    error = null;
                } else {
                    fragment.handler.sendMessage(
                            fragment.handler.obtainMessage(9003, 0, 0, parsed != null ? parsed.Message : "更新狀態失敗，請稍候再試。"));
                    error = null;
                }
            } catch (Exception e) {
                StringBuilder sb = StringHelpers.newBuilderWith("更新狀態失敗：");
                error = StringHelpers.appendExceptionMessage(e, sb);
                // The alert shows the raw response with flag 0, while the exception text goes only
                // into the logged error.
                fragment.handler.sendMessage(
                        fragment.handler.obtainMessage(2001, 0, 0, result));
            }
        } else {
            fragment.handler.sendMessage(
                    fragment.handler.obtainMessage(2001, 1, 0, "更新狀態失敗，請稍候再試。"));
            error = "更新狀態連線失敗，請稍候再試。";
        }
        StringBuilder sb;
        if (error != null) {
            sb = StringHelpers.newBuilderWithTriple("error message:", error, ", json:");
            StringHelpers.appendAndSend(sb, requestJson, fragment.logger,
                    "LoanRelationFragment", "HttpRequest fail");
        }
    }
}
