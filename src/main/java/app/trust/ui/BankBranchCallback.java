/*
 * Handles the HTTP reply to a branch lookup for UploadBankBookFragment. It parses the reply
 * envelope, rebuilds the fragment's map of branches keyed by bank number, shares that map through
 * TrustSession and signals the fragment's handler with 9002. Each failure path (null reply,
 * non-"000" code or parse error) ends in one logged error plus a message 2001 to the same handler.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.BankInfo;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.parse_BankInfo;
import com.google.gson.Gson;

import java.util.Vector;

public class BankBranchCallback implements HttpRequest.StringCallback {
    public final UploadBankBookFragment owner;
    /**
     * The request body that was sent; it is used only in the error log, so a failed reply can be
     * matched to its request.
     */
    public final String json;

    public BankBranchCallback(UploadBankBookFragment f, String j)   {
        owner = f;
        json = j;
    }

    @Override
    public void onStringResult(long l, String result) {
        String message = null;

        if (result != null) {
            try {
                Gson gson = new Gson();
                SendResult ret = gson.fromJson(result, SendResult.class);

                // An empty reply makes Gson return null and a reply without Rcode leaves it null;
                // either throws here and is reported by the catch below.
                if (ret.Rcode.equals("000")) {
                    owner.mLogger.logInfo("UploadBankBookFragment", "Request result", "---查詢分行資訊 success---");

                    // 建立分行名稱列表
                    String bankbranches = ret.Meg.replace("\\", "");
                    // Meg carries the branch array as escaped JSON text, so stripping every
                    // backslash and wrapping it as {"Banks":[...]} lets Gson fill
                    // parse_BankInfo.Banks. Backslashes inside the data values are removed as
                    // well.
                    String jstr = "{\"Banks\":" + bankbranches + "}";
                    parse_BankInfo banks = gson.fromJson(jstr, parse_BankInfo.class);

                    // Cleared first so a repeated query replaces the map instead of appending to
                    // it. For example, rows with BANKNO A, A, B become A → two branches and B →
                    // one, each list in reply order.
                    owner.sourceBankInfo.clear();
                    for (int i = 0; i < banks.Banks.size(); i++) {
                        BankInfo b = banks.Banks.get(i);
                        String bankno = b.BANKNO;

                        // 檢查銀行代號是否已建列表
                        if (!owner.sourceBankInfo.containsKey(bankno)) {
                            Vector<BankInfo> branches = new Vector<BankInfo>();
                            branches.add(b);
                            owner.sourceBankInfo.put(bankno, branches);
                        } else {
                            Vector<BankInfo> branches = owner.sourceBankInfo.get(bankno);
                            branches.add(b);
                        }
                    }
                    //儲存bank資料
                    TrustSession trustSession = TrustSession.getInstance();
                    // This stores the same map object, not a copy, so later changes to
                    // sourceBankInfo are also seen through the session.
                    trustSession.bankMap = owner.sourceBankInfo;

                    // The raw reply string rides along as the message object.
                    owner.mHandler.sendMessage(owner.mHandler.obtainMessage(9002, 0, 0, result));

                } else {
                    message = "查詢分行資訊失敗：" + ret.Meg;
                }
            } catch (Exception e) {
                message = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢分行資訊失敗："));
            }
        } else {
            message = "查詢分行資訊連線失敗，請稍候再試。";
        }

        if (message != null) {
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", message, ", json:")
                    , json
                    , owner.mLogger
                    , "UploadBankBookFragment"
                    , "HttpRequest fail");

            // arg1 is 1 on this error path.
            owner.mHandler.sendMessage(owner.mHandler.obtainMessage(2001, 1, 0, message));
        }
    }
}
