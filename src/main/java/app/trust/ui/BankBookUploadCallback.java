/*
 * Handles the server reply to the bank-book upload. On Rcode "000" it copies the foreign account
 * name into TrustSession.errorMsg and posts a completion notice. It then posts a next-step code
 * chosen by the session stage. A null reply, another Rcode or an exception is logged together with
 * the request JSON given at construction, and posted as 2001 with arg1 1.
 */
package app.trust.ui;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class BankBookUploadCallback implements HttpRequest.StringCallback {
    public final UploadBankBookFragment fragment;
    public final String requestJson;

    public BankBookUploadCallback(UploadBankBookFragment fragment, String requestJson) {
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
                    fragment.mLogger.logInfo("UploadBankBookFragment", "Request result", "---上傳銀行資料 success---");

                    // The text of the foreign account name field is stored in the session's
                    // errorMsg field.
                    TrustSession.getInstance().errorMsg = fragment.foreignAccountName.getText().toString();
                    fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(2001, 2, 0, "上傳銀行資料完成 " + res.Meg));
                    // Stage 3 or lower posts 9006 with "4", stage 10 posts 9007 and any other
                    // stage posts 9003. For example, stage 2 gives 9006 "4". The 2001 notice with
                    // arg1 2 is queued first, so the handler receives it before the step code.
                    if (TrustSession.getInstance().stage <= 3) {
                        fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(9006, "4"));
                    } else if (TrustSession.getInstance().stage == 10) {
                        fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(9007));
                    } else {
                        fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(9003));
                    }
                } else {
                    exMessage = "上傳銀行資料錯誤： " + res.Meg;
                }
            } catch (Exception ex) {
                // A missing Rcode also lands here, because equals called on a null reference
                // throws.
                exMessage = StringHelpers.appendExceptionMessage(ex, StringHelpers.newBuilderWith("上傳銀行資料錯誤： "));
            }
        } else {
            exMessage = "上傳銀行資料連線失敗，請稍候再試。";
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
