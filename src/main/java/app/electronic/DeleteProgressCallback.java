/*
 * Handles the gateway's reply to the delete-all request. A reply whose Code is "000" empties both
 * the fragment's list and the shared AppState list and sends message 9001. Any other outcome
 * becomes an error text that is logged with the request and the raw reply, then sent as message
 * 2001 for the fragment to show.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class DeleteProgressCallback implements HttpRequest.StringCallback {
    public final String requestJson;
    public final OnlineProgressFragment fragment;

    public DeleteProgressCallback(OnlineProgressFragment fragment, String toJson) {
        this.fragment = fragment;
        this.requestJson = toJson;
    }

    @Override
    public void onStringResult(long id, String strData) {
        String errorString = null;
        // 取得資料
        if (strData != null) {
            try {
                Gson gson = new Gson();
                // 解析資料
                Outputdata2 outdata = gson.fromJson(strData, Outputdata2.class);
                // 判斷是否成功
                if (outdata.Code.equals("000")) {
                    this.fragment.logger.logInfo("ElectronicOnlineProgressFragment", "DeleteProgress", "---DeleteProgress Success---");
                    this.fragment.stateItems.clear();
                    ArrayList<ElectronicStateListItem> stateItems = AppState.getInstance().stateItems;
                    if (stateItems != null)
                        stateItems.clear();
                    // obj is the Integer 0, not null, so OnlineProgressFragment's 9001 case also
                    // shows the all-deleted dialog after refreshing.
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001, OnlineProgressFragment.defaultCode));
                } else {
                    // Falls back to the reply code when the server sends no message, e.g. Code
                    // "105" gives "Code: 105".
                    errorString = outdata.Message;
                    if (errorString == null)
                        errorString = "Code: " + outdata.Code;
                }
            } catch (Exception e) {
                // 顯示error訊息
                errorString = e.getMessage();
            }
        } else {
            // A null reply is reported with a fixed connection-failure message.
            errorString = "登入連線失敗，請稍後再試";
        }
        // 驗證失敗的訊息
        if (errorString != null) {
            this.fragment.logger.logError("ElectronicOnlineProgressFragment", "DeleteProgress failed",
                    StringHelpers.buildThreeStrings(
                            StringHelpers.newBuilderWithTriple("error message:", errorString, ", json:"),
                            requestJson,
                            ", strData :", strData));
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, errorString));
        }
    }
}
