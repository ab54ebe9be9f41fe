/*
 * Handles the password platform's reply for ElectronicLoginFragment. Code "000" stores the
 * returned token and the two "Y" flags in AppState and sends message 9001 with 0. Status "7998" or
 * "8998" sends 9002 with no payload. Anything else, including an empty or unparseable reply, is
 * logged with the request JSON and sent as 2001 with the error text.
 */
package app.electronic;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.electronicDataFormat.PasswordPlatformData;
import com.google.gson.Gson;

public class PasswordCheckCallback implements HttpRequest.StringCallback {
    public final String requestJson;
    public final ElectronicLoginFragment fragment;

    public PasswordCheckCallback(ElectronicLoginFragment fragment, String toJson) {
        this.fragment = fragment;
        this.requestJson = toJson;
    }

    @Override
    public void onStringResult(long id, String strData) {
        String errorString = null;
        // 取得資料
        if (strData != null && strData.length() > 0) {
            try {
                Gson gson = new Gson();
                // 解析登入相關資料

                PasswordPlatformData check = new PasswordPlatformData();
                check = gson.fromJson(strData, PasswordPlatformData.class);
                // 判斷是否成功
                if (check.Code.equals("000")) {

                    this.fragment.logger.logInfo("ElectronicLoginFragment", "CheckPassword", "---密碼平台 success---");
                    // 儲存cert token
                    if (check.Token != null && ! check.Token.isEmpty()) {
                        // Braces are stripped so only the inner text is kept, e.g. "{ab12}"
                        // becomes "ab12"; the same token is later sent with the delete and upload
                        // requests.
                        if (check.Token.contains("{")) {
                            check.Token = check.Token.replace("{", "");
                            check.Token = check.Token.replace("}", "");
                        }
                        AppState.getInstance().token = check.Token;
                    }
                    // UploadClickListener sends these two flags as IsPassword and IsCert.
                    AppState.getInstance().passwordFlag = "Y";
                    AppState.getInstance().loginName = "Y";
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0));
                } else if(check.Status.equals("7998") || check.Status.equals("8998")) {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
                } else {
                    // Uses the server's own message as the text shown to the user.
                    errorString = check.Message;
                }
            } catch (Exception e) {
                // 顯示error訊息
                errorString = e.getMessage();
            }
        } else {
            errorString = "登入連線失敗，請稍後再試";
        }
        // 驗證失敗的訊息
        if (errorString != null) {
            StringBuilder msg = StringHelpers.newBuilderWithTriple("error message:", errorString, ", json:");
            StringHelpers.appendAndSend(msg, requestJson, this.fragment.logger, "ElectronicLoginFragment", "Route0 Login in failed");
            // Unlike the other callbacks, arg1 and arg2 are set explicitly to 0 alongside the
            // text.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, errorString));
        }
    }
}
