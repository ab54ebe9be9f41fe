/*
 * Handles the HTTP reply that lists banks for SettlementBankFragment. The reply is a Gson envelope
 * whose Message field holds a JSON array of BankData. On success it rebuilds owner.bankList and
 * posts message 9002 to the owner's handler. An empty reply, a code other than "000" or a parse
 * exception is logged with the request params and then posted as message 2001 carrying the error
 * text.
 */
package app.garsarex.listeners;

import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.BankData;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class SettlementFullBankCallback implements HttpRequest.StringCallback {
    /**
     * Fragment whose logger, handler and bankList this callback reads and replaces when the reply
     * arrives.
     */
    public final SettlementBankFragment owner;
    /**
     * Request body kept only so that a failure log can show what was sent.
     */
    public final String params;

    public SettlementFullBankCallback(SettlementBankFragment owner, String params) {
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
                // Only the exact code "000" counts as success; any other code takes the error path
                // with the server's Message appended.
                if (output.Code.equals("000")) {
                    owner.logger.logInfo("SettlementBankFragment", "Request result", "---取得範例一戶通銀行清單 success---");
                    // Message is itself JSON text, so it is parsed a second time, here as an array
                    // of BankData.
                    BankData[] bank = gson.fromJson(output.Message, BankData[].class);
                    // A fresh list replaces the previous one. Each BankData adds one pair of
                    // Bank_FullName and Bank_Unit, in array order.
                    owner.bankList = new StringPairList();

                    for (BankData str : bank) {
                        owner.bankList.add(str.Bank_FullName, str.Bank_Unit);
                    }
                    owner.handler.sendMessage(owner.handler.obtainMessage(9002));

                } else {
                    errorMsg = "取得範例一戶通銀行清單失敗：" + output.Message;
                }
            } catch (Exception e) {
                // A malformed body or Message ends here, and the exception text is added to the
                // fixed prefix.
                errorMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "取得範例一戶通銀行清單失敗："));
            }
        } else {
            errorMsg = "取得範例一戶通銀行清單連線失敗，請稍候再試。";
        }
        // All three failure paths meet here, so logging and the user message happen exactly once
        // per failed reply.
        if (errorMsg != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", params:"),
                    params,
                    owner.logger, "SettlementBankFragment", "HttpRequest fail");
            owner.handler.sendMessage(owner.handler.obtainMessage(
                    2001, 1, 0, errorMsg));
        }
    }
}
