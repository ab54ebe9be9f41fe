/*
 * Handles the reply to a bank-book query for FutureUploadBankBooksFragment. A successful reply
 * stores the first returned record in the fragment's user session and sends message 9006 to the
 * fragment's handler. Every failure is logged together with the original request JSON and reported
 * as message 2001 with arg1 1 and the error text: no response, a code other than "000", or a parse
 * error.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_bankBookData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import org.json.JSONArray;

public class BankBookQueryCallback implements HttpRequest.StringCallback {

    public final FutureUploadBankBooksFragment fragment;
    /**
     * Request body that produced this reply; it is used only to log failures.
     */
    public final String json;

    public BankBookQueryCallback(FutureUploadBankBooksFragment sourceActivity, String src) {
        fragment = sourceActivity;
        json = src;
    }

    @Override
    public void onStringResult(long callTime, String result) {
        String errorMessage;
        if (result == null) {
            errorMessage = "存摺資料查詢連線失敗，請稍候再試。";
        } else {
            try {
                Gson gson = new Gson();
                SendResult send = gson.fromJson(result, SendResult.class);
                if (send.Rcode.equals("000")) {
                    errorMessage = null;
                    fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---查詢出入金存摺資料 success---");
                    // On success, Meg is itself a JSON array string and only element 0 is read. An
                    // empty array leaves bankBookData unchanged but still sends 9006.
                    JSONArray array = new JSONArray(send.Meg);
                    if (array.length() > 0) {
                        OutputData_bankBookData bankBookData = gson.fromJson(array.getJSONObject(0).toString(), OutputData_bankBookData.class);
                        fragment.userSession.bankBookData = bankBookData;
                    }
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9006));
                } else {
                    errorMessage = "存摺資料查詢失敗：" + send.Meg;
                }
            } catch (Exception e) {
                // Malformed JSON, a missing Rcode or a Meg that is not an array all end here, so
                // the reply is treated as failed.
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("存摺資料查詢失敗："));
            }
        }

        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json,
                    fragment.logger, "FutureUploadBankBooksFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
