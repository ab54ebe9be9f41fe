/*
 * Handles the response to a status-update request for a QualificationFragment. The Gson-parsed
 * Outputdata2 envelope decides the outcome: Code "000" posts what=9005 with arg1 1 and the Message
 * text, while any other code posts arg1 0. A null response posts what=2001 with arg1 1, and an
 * exception posts what=2001 with arg1 0 and the raw response. Those two failure cases are also
 * written through the fragment's session.logError.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class StatusUpdateCallback implements HttpRequest.StringCallback {
    public final QualificationFragment fragment;

    public StatusUpdateCallback(QualificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStringResult(long requestCode, String strData) {
        // Stays null after a 9005 outcome, so only failures are logged.
        String logNote = null;
        if (strData != null) {
            try {

                Gson gson = new Gson();
                Outputdata2 jsonPackage = gson.fromJson(strData, Outputdata2.class);
                // A null Code throws and is handled by the catch as a 2001 message.
                if (jsonPackage != null && jsonPackage.Code.equals("000")) {
                    fragment.session.logInfo("QualificationFragment", "Request result", "---更新狀態 success---");
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9005, 1, 0, jsonPackage.Message));
                } else {
                    // Falls back to a fixed failure text when Gson produced no envelope.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9005, 0, 0, jsonPackage != null ? jsonPackage.Message : "更新狀態失敗，請稍候再試。"));
                }
            } catch (Exception e) {
                logNote = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, strData));
            }
        } else {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "更新狀態失敗，請稍候再試。"));
            logNote = "更新狀態連線失敗，請稍候再試。";
        }
        if (logNote != null) {
            // The raw response text is appended, which is the string "null" when no response
            // arrived.
            fragment.session.logError("QualificationFragment", "updateStatus fail", "Error: " + logNote + "strData" + strData);
        }
    }
}
