/*
 * Handles the reply to the agreement query for a LoanAgreementFragment. It parses the gateway
 * envelope with Gson, and on success fills the host's agreementData and posts message 9001 to the
 * host's messageHandler; otherwise it posts an error message. applyNo is used only as the trailing
 * text of the failure log entry.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanAgreementData;
import com.google.gson.Gson;

import app.strings.StringHelpers;
import app.http.HttpRequest;

public class AgreementQueryCallback implements HttpRequest.StringCallback {
    public final LoanAgreementFragment host;
    public final String applyNo;

    public AgreementQueryCallback(LoanAgreementFragment host, String applyNo) {
        this.host = host;
        this.applyNo = applyNo;
    }

    @Override
    public void onStringResult(long id, String result) {
        // This is the fallback log text. It is cleared only when parsing completes without
        // throwing, so the log at the end runs only for a null result or an exception.
        String errorMessage = "查詢成功，目前尚無簽署過同意書";

        if (result != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(result, Outputdata2.class);
                // A null envelope or any Code other than "000" posts 9001 with arg1 0 and either
                // the server's Message or the fixed failure text. A null Code throws and lands in
                // the catch.
                if (data == null || !data.Code.equals("000")) {
                    host.messageHandler.sendMessage(host.messageHandler.obtainMessage(9001, 0, 0, data == null ? "查詢申辦進度流程失敗，請稍候再試" : data.Message));
                } else {
                    host.requestLogger.logInfo("LoanAgreementFragment", "Request result", "---查詢申辦進度流程 success---");
                    String messageJson = data.Message;
                    // This drops the first and last character of Message, so "[{...}]" is parsed
                    // as "{...}". A Message shorter than two characters throws and lands in the
                    // catch.
                    host.agreementData = gson.fromJson(messageJson.substring(1, messageJson.length() - 1), LoanAgreementData.class);
                    // Default missing or empty marks to "0"
                    String creditMark = host.agreementData.CreditSecertMark;
                    if (creditMark == null || creditMark.equals("")) {
                        host.agreementData.CreditSecertMark = "0";
                    }
                    String sblMark = host.agreementData.SBLSecertMark;
                    if (sblMark == null || sblMark.equals("")) {
                        host.agreementData.SBLSecertMark = "0";
                    }
                    String anySecretMark = host.agreementData.AnySecertMark;
                    if (anySecretMark == null || anySecretMark.equals("")) {
                        host.agreementData.AnySecertMark = "0";
                    }
                    host.messageHandler.sendMessage(host.messageHandler.obtainMessage(9001, 1, 0, data.Message));
                }
                errorMessage = null;
            } catch (Exception ex) {
                // A parse or field error posts 2001 with arg1 2. errorMessage keeps its initial
                // text, so the failure log below still runs.
                host.messageHandler.sendMessage(host.messageHandler.obtainMessage(2001, 2, 0, "查詢成功，目前尚無簽署過同意書"));
            }
        } else {
            host.messageHandler.sendMessage(host.messageHandler.obtainMessage(2001, 1, 0, "查詢申辦進度流程失敗，請稍候再試"));
            errorMessage = "查詢申辦進度連線失敗，請稍候再試";
        }

        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                    applyNo, host.requestLogger, "LoanAgreementFragment", "HttpRequest fail");
        }
    }
}
