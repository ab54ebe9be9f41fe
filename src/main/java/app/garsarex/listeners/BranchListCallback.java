/*
 * Handles the HTTP reply that lists branches for SettlementBankFragment. The reply is a Gson
 * envelope whose Message field holds a JSON array of BankData. On success it rebuilds
 * owner.branchList and posts message 9007 to the owner's handler. An empty reply, a code other
 * than "000" or a parse exception is logged with the request params and then posted as message
 * 2001 carrying the error text.
 */
package app.garsarex.listeners;

import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.BankData;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class BranchListCallback implements HttpRequest.StringCallback {
    /**
     * Fragment whose logger, handler and branchList this callback reads and replaces; it must
     * outlive the request, because every field is accessed when the reply arrives.
     */
    public final SettlementBankFragment owner;
    /**
     * Request body kept only so that a failure log can show what was sent.
     */
    public final String params;

    public BranchListCallback(SettlementBankFragment owner, String params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onStringResult(long requestCode, String resultString) {
        String errorMsg = null;
        if (resultString != null && !resultString.isEmpty()) {
            try {
                Gson gson = new Gson();
                Outputdata2 output = gson.fromJson(resultString, Outputdata2.class);
                // Only the exact code "000" counts as success; any other code, including an empty
                // one, takes the error path with the server's Message appended.
                if (output.Code.equals("000")) {
                    owner.logger.logInfo("SettlementBankFragment", "Request result", "---取得範例一戶通分行清單 success---");
                    // Message is itself JSON text, so it is parsed a second time, here as an array
                    // of BankData.
                    BankData[] bank = gson.fromJson(output.Message, BankData[].class);
                    // A fresh list replaces the previous one, so repeated replies do not pile up
                    // entries. Each BankData adds one pair of Bank_Name and Bank_Branch, in array
                    // order.
                    owner.branchList = new StringPairList();
                    for (BankData str : bank) {
                        owner.branchList.add(str.Bank_Name, str.Bank_Branch);
                    }
                    owner.handler.sendMessage(owner.handler.obtainMessage(9007));
                } else {
                    errorMsg = "取得範例一戶通分行清單失敗：" + output.Message;
                }
            } catch (Exception e) {
                // A malformed body or Message ends here instead of escaping the callback. The
                // exception text is added to the fixed prefix.
                errorMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "取得範例一戶通分行清單失敗："));
            }
        } else {
            errorMsg = "取得範例一戶通分行清單連線失敗，請稍候再試。";
        }
        // All three failure paths meet here, so logging and the user-facing message happen exactly
        // once per failed reply.
        if (errorMsg != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", params:"),
                    params,
                    owner.logger, "SettlementBankFragment", "HttpRequest fail");
            // The message carries arg1 1, arg2 0 and the error text as obj for the owner's
            // handler.
            owner.handler.sendMessage(owner.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
