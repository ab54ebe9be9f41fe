/*
 * Handles the reply to a flow-progress query for CheckUserFragment. An empty Rcode unwraps Meg
 * into a StatusData stored on the fragment and posts 9008. Any other code, a null reply or an
 * exception logs the error with the request JSON and posts 2001 with arg1 1 and the message.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.StatusData;
import com.google.gson.Gson;

public class CheckStatusCallback implements HttpRequest.StringCallback {
    private final CheckUserFragment fragment;
    private final String requestJson;

    public CheckStatusCallback(CheckUserFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long requestID, String responseString) {
        String errorMsg = null;

        try{
            if (responseString != null) {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(responseString, SendResult.class);
                // Success here is an empty Rcode, not the 000 the other lookups check.
                if (result.Rcode.equals("")) {
                    fragment.logger.logInfo("CheckUserFragment", "Request result", "---查詢流程進度資料 success---");
                    // Removing every [, ] and backslash turns a one-element escaped array into a
                    // single object, e.g. [{\"a\":1}] becomes {"a":1}; the same characters inside
                    // values are removed too.
                    String json = result.Meg.replace("[", "").replace("]", "").replace("\\", "");
                    fragment.statusData = gson.fromJson(json, StatusData.class);
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9008));
                }else{
                    errorMsg = "查詢流程進度資料失敗：" + result.Meg;
                }
            } else {
                errorMsg = "查詢流程進度連線失敗，請稍候再試。";
            }
        }catch(Exception e){
            errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢流程進度資料失敗："));
        }

        if(errorMsg != null){
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, fragment.logger, "CheckUserFragment", "HttpRequest fail");
            // arg1 1 marks this 2001 as an error; TrustCustOptionsCallback uses arg1 0 for its 001
            // notice.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
