/*
 * Handles the token reply on the electronic login screen. A "000" code stores a non-null Message
 * as the app-wide token and, when queryProgressMode is set, posts message 9003. A null body, a
 * null parse result, a failure code or an exception produces error text instead. That text is
 * logged through appendAndSend with the sent request and posted as message 2001.
 */
package app.electronic;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class RequestTokenCallback implements HttpRequest.StringCallback {
    public final ElectronicLoginFragment fragment;
    public final String requestData;
    public RequestTokenCallback(ElectronicLoginFragment e, String s) {
        fragment = e;
        requestData = s;
    }
    @Override
    public void onStringResult(long requestId, String strData) {
        // 解析json資料
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(strData, Outputdata2.class);

                if (outputdata != null) {
                    // 取得Token成功
                    if (outputdata.Code.equals("000")) {
                        fragment.logger.logInfo("ElectronicLoginFragment", "requestToken", "---取得Token Success---");

                        // A success without a Message keeps whatever token AppState already held.
                        if (outputdata.Message != null) {
                            AppState.getInstance().token = outputdata.Message;
                        }
                        // Outside queryProgressMode the token is stored and nothing is posted.
                        if (fragment.queryProgressMode) {
                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9003));
                        }
                    } else {
                        if (outputdata.Message != null) {
                            error = outputdata.Message;
                        } else error = "連線失敗，請稍後再試";
                    }
                } else error = "連線失敗，請稍後再試";
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else error = "連線失敗，請稍後再試";

        if (error != null) {
            // Only the sent request goes into this log. Unlike the identify-screen callbacks, the
            // raw reply strData is not included.
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestData, fragment.logger, "ElectronicLoginFragment", "Route1 requestToken failed");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
