/*
 * Handles the reply to the bank list query. On Rcode "000", Meg carries a JSON array as text. The
 * array is unescaped, wrapped in an object and parsed into BankInfo entries, which replace the
 * contents of the fragment's bankInfo_List. TrustSession.bankList is then pointed at that same
 * list, and 9001 is posted with the raw response as obj. Failures are logged with the request JSON
 * and posted as 2001 with arg1 1.
 */
package app.trust.ui;

import com.velrilio.capitalmobiwizard.trustjsonFormat.BankInfo;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.parse_BankInfo;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class BankQueryCallback implements HttpRequest.StringCallback {
    public final UploadBankBookFragment fragment;
    public final String requestJson;

    public BankQueryCallback(UploadBankBookFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long code, String response) {
        String exMessage = null;
        if (response != null) {
            try {
                SendResult res = new Gson().fromJson(response, SendResult.class);
                String resc = res.Rcode;
                if (resc.equals("000")) {
                    fragment.mLogger.logInfo("UploadBankBookFragment", "Request result", "---查詢銀行資訊 success---");

                    String strCode = res.Meg;
                    // Every backslash is removed, so [{\"a\":1}] becomes [{"a":1}]. A backslash
                    // that belongs inside a value is dropped as well.
                    strCode = strCode.replace("\\", ""); // 移除跳脫符號
                    // The array is wrapped as {"Banks":[...]} so Gson can fill the Banks field of
                    // parse_BankInfo.
                    String jsonStrr = "{\"Banks\":" + strCode + "}";
                    parse_BankInfo pbi = new Gson().fromJson(jsonStrr, parse_BankInfo.class);
                    // Parsing happens before the clear, so a reply that fails to parse leaves the
                    // old list intact. Clearing before the refill stops repeated queries from
                    // adding duplicate entries.
                    fragment.bankInfo_List.clear();
                    for (int i = 0; i < pbi.Banks.size(); i++) {
                        BankInfo bankInfo = pbi.Banks.get(i);
                        fragment.bankInfo_List.add(bankInfo);
                    }
                    // The session receives a reference to the same list object, not a copy. A
                    // later clear or refill of bankInfo_List is therefore also seen through
                    // TrustSession.bankList.
                    TrustSession.getInstance().bankList = fragment.bankInfo_List;

                    // Success is posted only after the list and the session are updated, so the
                    // handler sees the new banks.
                    fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(9001, 0, 0, response));

                } else {
                    exMessage = "查詢銀行資訊失敗：" + res.Meg;
                }
            } catch (Exception ex) {
                exMessage = StringHelpers.appendExceptionMessage(ex, StringHelpers.newBuilderWith("查詢銀行資訊失敗："));
            }
        } else {
            exMessage = "查詢銀行資訊連線失敗，請稍候再試。";
        }

        if (exMessage != null) {
            StringHelpers.appendAndSend(
                    // build log.
                    StringHelpers.newBuilderWithTriple("error message:", exMessage, ", json:")
                    , requestJson, fragment.mLogger, "UploadBankBookFragment", "HttpRequest fail");

            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(2001, 1, 0, exMessage));
        }
    }

}
