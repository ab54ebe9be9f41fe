/*
 * Handles the reply to the set-password request that SetPasswordClickListener sends. On "000" it
 * sets identifyMode on the fragment, posts the success text as message 2001 with arg1 set to 2,
 * and then posts 9006. On a failure code with a Message, a null body or an exception, it logs the
 * request with its Password value masked and posts the error as 2001 with arg1 set to 0.
 */
package app.electronic;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class SetPasswordCallback implements HttpRequest.StringCallback {
    public final ElectronicLoginFragment fragment;
    public final String requestData;
    public SetPasswordCallback(ElectronicLoginFragment e, String s) {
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
                    if (outputdata.Code.equals("000")) {
                        fragment.logger.logInfo("ElectronicLoginFragment", "SetPassword", "---設定密碼 Success---");

                        // The mode is set before the messages are sent, so handler code reacting
                        // to them already sees identifyMode as true.
                        fragment.identifyMode = true;
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "密碼已成功完成變更"));
                        // This is sent after the success text, so the handler's queue receives the
                        // two in that order.
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9006));
                    } else {
                        if (outputdata.Message != null) {
                            error = outputdata.Message;
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else error = "連線失敗，請稍後再試";

        if (error != null) {
            // mask the password hash before the request is logged
            String loggedRequest = requestData != null
                    ? requestData.replaceAll("\"Password\":\"[^\"]*\"", "\"Password\":\"***\"") : null;
            // For example, a request of {"IDNO":"u","Password":"h"} is logged as
            // {"IDNO":"u","Password":"***"}. A null request is passed on as null.
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), loggedRequest, fragment.logger, "ElectronicLoginFragment", "Route1 SetPassword failed");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
