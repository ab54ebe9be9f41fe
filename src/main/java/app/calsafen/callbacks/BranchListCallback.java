/*
 * Handles the HTTP reply for a branch drop-down query. On return code "000" the branch array is
 * decoded from Meg and stored in DdlCache under "bankBranchCodeNTD" or "bankBranchCode", chosen by
 * isNtd. The cache lookups are then rebuilt, and message 9007 goes to the fragment's handler with
 * int 1 for NTD or 2 otherwise. A null body, another code or a thrown exception logs the request
 * data and sends message 2001 with the preset error text.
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

public class BranchListCallback implements HttpRequest.StringCallback {
    private final FutureUploadBankBooksFragment fragment;
    /**
     * Chooses both the cache category that is written and the int sent with message 9007, so the
     * receiver can tell which branch list arrived.
     */
    private final boolean isNtd;
    private final String requestData;

    public BranchListCallback(FutureUploadBankBooksFragment fragment, boolean isNtd, String requestData) {
        this.fragment = fragment;
        this.isNtd = isNtd;
        this.requestData = requestData;
    }

    @Override
    public void onStringResult(long id, String json) {
        // Cleared only when parsing succeeds, so every other path reports this text.
        String error = "分行選單查詢失敗，請稍候再試。";
        if (json != null) {
            boolean parseSuccess = false;
            try {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(json, SendResult.class);
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---查詢下拉選單 success---");
                    OutputData_ddlFormat[] branches = gson.fromJson(result.Meg, OutputData_ddlFormat[].class);
                    ArrayList<OutputData_ddlFormat> branchList = new ArrayList<OutputData_ddlFormat>();
                    Collections.addAll(branchList, branches);

                    if (isNtd) {
                        DdlCache.putCategory("bankBranchCodeNTD", branchList);
                    } else {
                        DdlCache.putCategory("bankBranchCode", branchList);
                    }

                    // Runs after the put so the lookups reflect the new category before the
                    // handler is notified. Unlike the bank list, an empty branch array still
                    // counts as success.
                    DdlCache.rebuildLookups();

                    parseSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (parseSuccess) {
                if (isNtd) {
                    StringHelpers.sendIntMessage(1, fragment.handler, 9007);
                } else {
                    StringHelpers.sendIntMessage(2, fragment.handler, 9007);
                }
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
