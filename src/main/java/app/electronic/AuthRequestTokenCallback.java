/*
 * Parses the token reply for the identify screen. A "000" code stores a non-null Message as the
 * app-wide token and posts message 9001 with object 1 to the fragment's handler. A null body, a
 * null parse result, a failure code or a parse exception instead yields error text. That text is
 * logged together with the sent request and the raw reply, and is posted as message 2001.
 */
package app.electronic;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class AuthRequestTokenCallback implements HttpRequest.StringCallback {
    public final IdentifyFragment fragment;
    /**
     * The JSON that was sent. It is kept only so a failure log can show it beside the response.
     */
    public final String requestData;
    public AuthRequestTokenCallback(IdentifyFragment i_, String s) {
        fragment = i_;
        requestData = s;
    }

    // 連線取得Token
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
                        fragment.requestManager.logInfo("ElectronicAuthenticateFragment", "requestToken", "---取得Token Success---");

                        // A success without a Message still posts 9001 and leaves any earlier
                        // token in AppState untouched.
                        if (outputdata.Message != null) {
                            AppState.getInstance().token = outputdata.Message;
                        }
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, Integer.valueOf(1)));
                    } else {
                        // A non-success code without a Message shows the generic failure text.
                        if (outputdata.Message != null) {
                            error = outputdata.Message;
                        } else {
                            error = "連線失敗，請稍候";
                        }
                    }
                } else {
                    error = "連線失敗，請稍候";
                }
            } catch (Exception e) {
                // A null Code also ends up here, because equals throws on it. The exception's text
                // then becomes the error.
                error = e.getMessage();
            }
        } else error = "連線失敗，請稍候";

        // Each branch above sets error at most once, so a reply is logged and posted at most once.
        if (error != null) {
            fragment.requestManager.logError("ElectronicAuthenticateFragment", "Route1 requestToken failed", StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestData, ", strData :", strData));
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
