/*
 * Handles the reply to a status update for AgreementSignFragment. A "000" reply records the status
 * given at construction in the ServiceData singleton, logs success and sends message 9001 to the
 * fragment's handler. Any other outcome is logged with the request JSON and sent as message 2001
 * with arg1 1 and the error text.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class UpdateStatusCallback implements HttpRequest.StringCallback {

    public final AgreementSignFragment fragment;
    /**
     * Status value written to ServiceData only after the server confirms the update with "000".
     */
    public final int status;
    public final String json;

    public UpdateStatusCallback(AgreementSignFragment sourceActivity, int status, String src) {
        fragment = sourceActivity;
        this.status = status;
        json = src;
    }

    @Override
    public void onStringResult(long callTime, String result) {
        String errorMessage;
        if (result == null) {
            errorMessage = "更新狀態連線失敗，請稍候再試。";
        } else {
            try {
                Gson gson = new Gson();
                SendResult send = gson.fromJson(result, SendResult.class);
                if (send.Rcode.equals("000")) {
                    errorMessage = null;
                    ServiceData.getInstance().setStatus(status);
                } else {
                    errorMessage = "更新狀態失敗：" + send.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
            }
        }

        // Success logging and message 9001 happen outside the try, so an exception there is not
        // reported as a failed update.
        if (errorMessage == null) {
            fragment.agreementManager.logInfo("FutureAgreementSignFragment", "Request result", "---更新狀態 success---");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001));
        } else {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json,
                    fragment.agreementManager, "FutureAgreementSignFragment", "HttpRequest fail");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
