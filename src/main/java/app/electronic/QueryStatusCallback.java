/*
 * Handles the flow-control status reply on the electronic login screen. A "000" reply carries its
 * data in Message as a one-element JSON list. The brackets are cut off and the inner object is
 * parsed as PageControlData, whose IsCert value goes into AppState.loginName. Failure codes, a
 * null body or any exception are logged with the sent request through appendAndSend, and posted as
 * message 2001.
 */
package app.electronic;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.electronicDataFormat.PageControlData;
import com.google.gson.Gson;

public class QueryStatusCallback implements HttpRequest.StringCallback {
    public final ElectronicLoginFragment fragment;
    public final String requestData;
    public QueryStatusCallback(ElectronicLoginFragment e, String s) {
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
                // A null parse result or a null Code throws here and is handled by the catch
                // below.
                if (outputdata.Code.equals("000")) {
                    fragment.logger.logInfo("ElectronicLoginFragment", "queryStaus", "---流程控制 Success---");
                    String respMessage = outputdata.Message;
                    if (respMessage != null) {
                        // strip the enclosing brackets of the returned list
                        respMessage = respMessage.substring(1, respMessage.length() - 1);
                        // For example, a Message of [{"IsCert":"x"}] is cut to {"IsCert":"x"}
                        // before parsing. A Message shorter than two characters makes substring
                        // throw, which ends in the catch.
                        PageControlData pageControlData = gson.fromJson(respMessage, PageControlData.class);

                        AppState.getInstance().loginName = pageControlData.IsCert;
                        // Message 9005 is posted only in queryProgressMode. Otherwise the reply
                        // just updates app state.
                        if (fragment.queryProgressMode) {
                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9005));
                        }
                    }
                } else {
                    if (outputdata.Message != null) {
                        error = outputdata.Message;
                    } else {
                        error = "網路連線失敗，請稍後再試";
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else error = "網路連線失敗，請稍後再試";

        if (error != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestData, fragment.logger, "ElectronicLoginFragment", "queryStaus");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, error));
        }
    }
}
