/*
 * Handles the reply to the financial-proof query and reports the result to the agreement
 * fragment's handler as message 2001. A null response, an Rcode other than "000", or any exception
 * while parsing gives an error text. Success sends a success text with arg1 2. An error is first
 * logged together with the request JSON, then sent as the text with arg1 1.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class FinancialProofCallback implements HttpRequest.StringCallback {

    public final TrustAgreementFragment fragment;
    /**
     * Request body, kept only so that a failure log can show what was sent.
     */
    public final String requestJson;

    public FinancialProofCallback(TrustAgreementFragment fragment, String json6) {
        this.fragment = fragment;
        this.requestJson = json6;
    }

    @Override
    public void onStringResult(long requestId, String response) {

        String errorMessage = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(response, SendResult.class);
                // A null result or a null Rcode makes this line throw, and the catch below turns
                // that into an error message.
                if (sendResult.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("TrustAgreementFragment", "Request result", "---查詢財力證明 success---");
                } else {
                    errorMessage = "查詢財力證明失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢財力證明失敗："));
            }
        } else {
            errorMessage = "查詢財力證明連線失敗，請稍候再試。";
        }
        if (errorMessage == null) {
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 2, 0, "查詢財力證明成功！"));
        } else {
            StringBuilder logMessage = StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:");
            StringHelpers.appendAndSend(logMessage, this.requestJson, this.fragment.logger, "TrustAgreementFragment", "HttpRequest fail");
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
