/*
 * Handles the reply to the online id query for IdentifyFragment. On Code "000" with a non-null
 * Message, that Message becomes the online id in AppState and message 9001 with the value 2 is
 * sent. A failed, unparseable or null reply is logged with the request and the raw reply and sent
 * as message 2001 carrying the error text.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class OnlineIdCallback implements HttpRequest.StringCallback {
    public final String requestJson;
    public final IdentifyFragment fragment;

    public OnlineIdCallback(IdentifyFragment fragment, String toJson) {
        this.fragment = fragment;
        this.requestJson = toJson;
    }

    @Override
    public void onStringResult(long id, String strData) {
        // 更新介面顯示訊息
        String errorString = null;
        // 取得資料
        if (strData != null) {
            try {
                Gson gson = new Gson();
                // 解析OnlineID資料
                Outputdata2 outdata = gson.fromJson(strData, Outputdata2.class);
                // 判斷是否成功
                if (outdata.Code.equals("000")) {
                    this.fragment.requestManager.logInfo("ElectronicAuthenticateFragment", "queryOnlineID result", "---queryOnlineID success---");
                    // With Code "000" but no Message, no id is stored and no message is sent to
                    // the fragment.
                    if (outdata.Message != null) {
                        // The stored online id is later sent as OnlineID in the delete request and
                        // checked before the progress query is made.
                        AppState.getInstance().onlineId = outdata.Message;
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 2));
                    }
                } else {
                    errorString = outdata.Message;
                    // Unlike the delete callback, a missing message here falls back to the fixed
                    // connection-failure text rather than to the code.
                    if (errorString == null)
                        errorString = "登入連線失敗，請稍後再試";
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
            this.fragment.requestManager.logError("ElectronicAuthenticateFragment", "queryOnlineID failed",
                    StringHelpers.buildThreeStrings(
                            StringHelpers.newBuilderWithTriple("error message:", errorString, ", json:"),
                            requestJson,
                            ", strData :", strData));
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, errorString));
        }
    }
}
