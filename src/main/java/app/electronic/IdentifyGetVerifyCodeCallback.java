/*
 * Handles the reply to a request for a new verification code on the identify screen. It first
 * closes the fragment's progress dialog and then parses the reply. A "000" code is only logged,
 * unless AppConfig's testMode is on; in that case the returned Message is posted as message 2001
 * with arg1 set to 2. Failure codes, a null body or a parse exception are logged with the sent
 * request and the raw reply, and posted as 2001 with arg1 set to 0.
 */
package app.electronic;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class IdentifyGetVerifyCodeCallback implements HttpRequest.StringCallback {
    public final IdentifyFragment fragment;
    public final String requestData;
    public IdentifyGetVerifyCodeCallback(IdentifyFragment i_, String s) {
        fragment = i_;
        requestData = s;
    }

    // 連線取得驗證碼
    @Override
    public void onStringResult(long requestId, String strData) {
        // This runs before any parsing, so the dialog is closed whatever the reply holds. Clearing
        // the field makes the next click listener build a fresh dialog.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        // 解析json資料
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(strData, Outputdata2.class);

                if (outputdata != null) {
                    // 驗證碼取得成功
                    if (outputdata.Code.equals("000")) {
                        fragment.requestManager.logInfo("ElectronicAuthenticateFragment", "getVerifyCode", "---提取驗證碼 Success---");

                        // Outside testMode a successful request posts nothing, and the code itself
                        // is never shown.
                        if (AppConfig.getInstance().testMode) {
                            // 顯示驗證碼(測試用)
                            if (outputdata.Message != null) {
                                // This is the same 2001 message the error path uses, but arg1 is 2
                                // rather than 0.
                                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, outputdata.Message));
                            }
                        }
                    } else {
                        if (outputdata.Message != null) {
                            error = outputdata.Message;
                        } else {
                            error = "連線失敗，請稍後再試";
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else error = "連線失敗，請稍後再試";

        if (error != null) {
            fragment.requestManager.logError("ElectronicAuthenticateFragment", "Route1 getVerifyCode failed", StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestData, ", strData :", strData));
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
