/*
 * Handles the reply to the credit-data query for the investment form. With Code "000", the Message
 * field carries the data as JSON with one extra character at each end; the code strips those
 * characters, parses the rest and stores it on the fragment. Each outcome goes to the fragment's
 * messageHandler as a 9001 or 2001 message. Connection and parse failures are also logged with the
 * request JSON.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForCustInvestment;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class InvestmentQueryCallback implements HttpRequest.StringCallback {
    public final LoanInvestmentFragment fragment;
    /**
     * Used only in the failure log line.
     */
    public final String requestJson;
    public InvestmentQueryCallback(LoanInvestmentFragment frag, String json) {
        fragment = frag;
        requestJson = json;
    }

    @Override
    public void onStringResult(long tag, String result) {
        String errMessage;
        if(result != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 parsed = gson.fromJson(result, Outputdata2.class);
                // A null parse result or a Code other than "000" is reported as 9001 with arg1 0,
                // using the server's Message when there is one.
                if((parsed != null) && parsed.Code.equals("000")) {
                    fragment.logger.logInfo("LoanCustInvestmentFragment", "Request result", "---查詢徵信資料 success---");
                    gson = new Gson();
                    String json = parsed.Message;
                    // Drops the first and last character, so "[{...}]" becomes "{...}"; a Message
                    // shorter than two characters makes substring throw, and the catch handles it.
                    String json2 = json.substring(1, json.length() - 1);
                    LoanJsonDataForCustInvestment data = gson.fromJson(json2, LoanJsonDataForCustInvestment.class);
                    // Gson returns null for empty JSON text; a Message of "[]" becomes "" and is
                    // reported as a success with no data.
                    if(data != null) {
                        fragment.investmentData = data;
                        // The data is stored on the fragment before the message is posted, so the
                        // handler already sees it.
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 1, 0, "查詢成功"));
                    } else {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "查詢成功，目前尚無誠信資料"));
                    }
                } else {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0, 0, (parsed != null) ? parsed.Message : "查詢徵信資料失敗，請稍候再試"));
                }
                // Cleared for any parsed reply, including a refusal, so only the failures below
                // are logged.
                errMessage = null;
            } catch (Exception e) {
                // A parse failure is shown to the user as a success with no data (arg1 2), but the
                // log still records the exception text.
                errMessage = "查詢成功，目前尚無誠信資料：";
                errMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith(errMessage));
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "查詢成功，目前尚無誠信資料"));
            }
        } else {
            // A null body means no response: the user gets a retry alert with arg1 1, and the log
            // gets its own connection-failure text.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查詢徵信資料失敗，請稍候再試"));
            errMessage = "查詢徵信資料連線失敗，請稍候再試";
        }
        if(errMessage != null) {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errMessage, ", json:");
            StringHelpers.appendAndSend(sb, requestJson, fragment.logger, "LoanCustInvestmentFragment", "HttpRequest fail");
        }
    }
}
