/*
 * Handles the customer-data reply. The outer Outputdata2 envelope carries a second JSON string in
 * its Message field, and that string is parsed as AccountData. When the code is "000", the account
 * list is non-null and Status is "0", the accounts are loaded into AppState and message 9003 asks
 * the fragment to classify them. In other cases the error text comes from the server, or is fixed
 * for empty replies and parse failures, and is then logged and shown through message 2001.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountData;
import com.google.gson.Gson;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class CustDataCallback implements HttpRequest.StringCallback {

    public final ElectronicIdentifyFragment owner;
    public final String requestJson;

    public CustDataCallback(ElectronicIdentifyFragment owner, String requestJson) {
        this.owner = owner;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long customData, String strData) {

        String errorMsg = null;

        // An empty string is treated like a null reply and gets the connection-failure text.
        if (strData != null && strData.length() > 0) {
            try {
                Gson gson = new Gson();
                Outputdata2 outdata = new Outputdata2();
                outdata = gson.fromJson(strData, Outputdata2.class);

                if (outdata.Code.equals("000")) {

                    owner.apiService.logInfo("ElectronicIdentifyFragment", "requestCustData", "---查詢客戶資料 Success---");

                    AccountData resp = new AccountData();
                    resp = gson.fromJson(outdata.Message, AccountData.class);

                    if (resp.ListOfAccountInfo != null && resp.Status.equals("0")) {

                        AppState.getInstance().loadAccountInfos(resp);
                        owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9003));

                    } else {
                        // A failure that carries no Msg leaves errorMsg null, so nothing is logged
                        // or shown.
                        if (resp.Msg != null)
                            errorMsg = resp.Msg;
                    }

                } else {
                    if (outdata.Message != null)
                        errorMsg = outdata.Message;
                }

            } catch (Exception e) {
                // Any exception, including a missing Code or malformed inner JSON, maps to a fixed
                // no-eligible-account text rather than the exception message.
                errorMsg = "查無可加開電子戶之帳號";
            }
        } else {
            errorMsg = "連線失敗，請稍後再試";
        }

        if (errorMsg != null) {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            owner.apiService.logError("ElectronicIdentifyFragment", "requestCustData",
                    StringHelpers.buildThreeStrings(sb, requestJson, ", strData :", strData));
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, errorMsg));
        }
    }
}
