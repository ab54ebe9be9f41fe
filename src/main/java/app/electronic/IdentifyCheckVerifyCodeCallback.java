/*
 * Handles the reply to the code check that AuthCodeClickListener starts. On a "000" code with a
 * non-null Message, it posts message 9001 with object 0 and copies the trimmed phone input into
 * app state. On a failure code, a missing body or an exception, it logs the sent request with the
 * raw reply and posts the error text as message 2001.
 */
package app.electronic;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class IdentifyCheckVerifyCodeCallback implements HttpRequest.StringCallback {
    public final IdentifyFragment fragment;
    public final String requestData;
    public IdentifyCheckVerifyCodeCallback(IdentifyFragment i_, String s) {
        fragment = i_;
        requestData = s;
    }

    // 連線驗證驗證碼
    @Override
    public void onStringResult(long requestId, String strData) {
        // 解析json資料
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(strData, Outputdata2.class);

                if (outputdata != null) {
                    // A null Code throws here and is caught below, where the exception's text
                    // becomes the error.
                    if (outputdata.Code.equals("000")) {
                        fragment.requestManager.logInfo("ElectronicAuthenticateFragment", "CheckVerifyCode", "---檢核驗證碼 Success---");

                        if (outputdata.Message != null) {
                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, Integer.valueOf(0)));

                            // The phone number is read from the input when the reply arrives. Any
                            // edit made while the request was in flight is therefore what gets
                            // stored.
                            AppState.getInstance().phone = fragment.cellphoneInput.getText().toString().trim();
                        }
                    } else {
                        if (outputdata.Message != null) {
                            error = outputdata.Message;
                        } else {
                            // Same generic failure text as the null-body case below.
                            error = "連線失敗，請稍後再試";
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else error = "連線失敗，請稍後再試";

        if (error != null) {
            fragment.requestManager.logError("ElectronicAuthenticateFragment", "Route1 CheckVerifyCode failed", StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestData, ", strData :", strData));
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
