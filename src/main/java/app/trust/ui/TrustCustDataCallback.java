/*
 * Handles the reply of the customer basic-data query for TrustProfileFragment. A non-null reply
 * first closes the progress dialog; Rcode 000 unwraps Meg into a TrustCustData that becomes both
 * the form's and the session's custData, then posts 9001. Other codes, a null reply and exceptions
 * log the error with the request JSON and post 2001 with arg1 1.
 */
package app.trust.ui;

import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.TrustCustData;
import com.google.gson.Gson;

public class TrustCustDataCallback implements HttpRequest.StringCallback {
    private final TrustProfileFragment form;
    private final String requestJson;

    public TrustCustDataCallback(TrustProfileFragment form, String requestJson) {
        this.form = form;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long requestID, String responseString) {
        String errorMsg = null;

        try{
            if (responseString != null) {
                // Runs before parsing, so a reply that later fails still closes the dialog; a null
                // reply skips this call.
                TrustProfileFragment.dismissProgress(form);
                Gson gson = new Gson();
                SendResult result = gson.fromJson(responseString, SendResult.class);
                if (result.Rcode.equals("000")) {
                    form.logger.logInfo("TrustCustDataFragment", "Request result", "---基本資料查詢 success---");
                    // Stripping [, ] and backslashes turns a one-element escaped array into a
                    // single object before Gson reads it.
                    TrustCustData resultCust = gson.fromJson(result.Meg.replace("[", "").replace("]", "").replace("\\", ""), TrustCustData.class);

                    // Form and session share one object, so later edits made through the form's
                    // watchers also change the session's copy.
                    form.custData = resultCust;
                    TrustSession trustSession = TrustSession.getInstance();
                    trustSession.custData = form.custData;
                    // A non-empty tradeNote overrides the server's cellphone_ on the shared
                    // object, so form.custData sees it too.
                    if(!trustSession.tradeNote.equals("")) {
                        trustSession.custData.cellphone_ = trustSession.tradeNote;
                    }
                    form.handler.sendMessage(form.handler.obtainMessage(9001, 0, 0));
                }else{
                    errorMsg = "基本資料查詢失敗：" + result.Meg;
                }
            } else {
                errorMsg = "基本資料連線失敗，請稍候再試。";
            }
        }catch(Exception e){
            errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("基本資料查詢失敗："));
        }

        if(errorMsg != null) {
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, form.logger, "TrustCustDataFragment", "HttpRequest fail");
            form.handler.sendMessage(form.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
