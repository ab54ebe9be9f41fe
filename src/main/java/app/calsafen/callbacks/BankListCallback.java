/*
 * Handles the HTTP reply for the bank drop-down query. Gson parses the reply envelope, and on
 * return code "000" the bank entries are decoded from its Meg field, stored in DdlCache under
 * "bankCode", and used to rebuild the fragment's taiwanBankList as "unit full-name" strings.
 * Success is reported to the fragment's handler as message 9004. Every other outcome logs the
 * request data and sends message 2001 with the preset error text: a null body, another return
 * code, a thrown exception or an empty list.
 */
package app.calsafen.callbacks;

import app.ddl.DdlCache;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class BankListCallback implements HttpRequest.StringCallback {
    private final FutureUploadBankBooksFragment fragment;
    /**
     * Used only on failure, where it is appended after the "json:" label in the logged error.
     */
    private final String requestData;

    public BankListCallback(FutureUploadBankBooksFragment fragment, String requestData) {
        this.fragment = fragment;
        this.requestData = requestData;
    }

    @Override
    public void onStringResult(long id, String json) {
        // Starts as the failure text and is cleared only on the success path, so every other path
        // reports this message.
        String error = "銀行選單查詢失敗，請稍候再試。";
        if (json != null) {
            boolean parseSuccess = false;
            try {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(json, SendResult.class);
                // A null Rcode throws here and falls into the catch, which counts as a failure.
                // Meg holds a JSON array that a second Gson pass decodes.
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---查詢下拉選單 success---");
                    OutputData_ddlFormat[] banks = gson.fromJson(result.Meg, OutputData_ddlFormat[].class);
                    ArrayList<OutputData_ddlFormat> banksList = new ArrayList<>();
                    Collections.addAll(banksList, banks);
                    DdlCache.putCategory("bankCode", banksList);

                    // Cleared before refilling so that a repeated query replaces the list instead
                    // of appending to it. For example, an entry with BNKX_UNIT "004" and
                    // BNKX_FULL_NAME "X Bank" becomes "004 X Bank".
                    fragment.taiwanBankList.clear();

                    for (int i = 0; i < banksList.size(); i++) {
                        fragment.taiwanBankList.add(banksList.get(i).BNKX_UNIT + " " + banksList.get(i).BNKX_FULL_NAME);
                    }

                    parseSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty bank array still counts as a failure here, so the handler is never told to
            // show an empty list.
            if (parseSuccess && fragment.taiwanBankList.size() != 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(9004));
                error = null;
            }
        }

        if (error != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
                    requestData, fragment.logger, "FutureUploadBankBooksFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, error));
        }
    }
}
