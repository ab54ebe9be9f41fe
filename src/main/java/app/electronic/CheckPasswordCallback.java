/*
 * Handles the reply to the password-check request sent by ElectronicIdentifyFragment. It parses
 * the reply as Outputdata2, sets AppState.loginStep from its code, and posts a message to the
 * fragment's handler. Codes "000" and "001" set step 0 and "999" sets step 1, and each of these
 * sends message 2003 with the step as obj. Any other code, a null reply or an exception sends 2001
 * with an error text and logs the request and reply.
 */
package app.electronic;

import android.os.Message;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class CheckPasswordCallback implements HttpRequest.StringCallback {

    public final ElectronicIdentifyFragment owner;
    public final String requestJson;

    public CheckPasswordCallback(ElectronicIdentifyFragment owner, String requestJson) {
        this.owner = owner;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long customData, String strData) {

        String errorMsg = null;
        Message alertMsg = null;

        try {
            if (strData != null) {

                Gson gson = new Gson();
                Outputdata2 outdata = gson.fromJson(strData, Outputdata2.class);

                // Example: Code "001" sets loginStep 0 and sends 2003 with obj 0, so the handler
                // switches the activity to fragment 0.
                if (outdata.Code.equals("000") || outdata.Code.equals("001")) {

                    AppState.getInstance().loginStep = 0;
                    alertMsg = owner.messageHandler.obtainMessage(2003, 0);

                } else if (outdata.Code.equals("999")) {

                    AppState.getInstance().loginStep = 1;
                    alertMsg = owner.messageHandler.obtainMessage(2003, 1);

                } else {

                    errorMsg = outdata.Message;
                    alertMsg = owner.messageHandler.obtainMessage(2001, 0, 0, errorMsg);
                }

            } else {
                errorMsg = "網路連線失敗，請稍後再試";
                alertMsg = owner.messageHandler.obtainMessage(2001, 0, 0, errorMsg);
            }

        } catch (Exception e) {
            errorMsg = e.getMessage();
            alertMsg = owner.messageHandler.obtainMessage(2001, 0, 0, errorMsg);
        }

        // The log line joins the error, the request JSON and the raw reply.
        if (errorMsg != null) {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            owner.apiService.logError("ElectronicIdentifyFragment", "CheckIdendity",
                    StringHelpers.buildThreeStrings(sb, requestJson, ", strData :", strData));
        }

        if (alertMsg != null)
            owner.messageHandler.sendMessage(alertMsg);
    }
}
