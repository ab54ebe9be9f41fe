/*
 * Handles the HTTP reply to a status update made from CalsaFenActivity. The reply text is parsed
 * with Gson as a SendResult. On Rcode "000", the status given to the constructor is stored in the
 * ServiceData singleton and message 9004 is sent to the activity's handler. A null reply, any
 * other Rcode or an exception each becomes an error text, which is logged with the request tag and
 * sent to the handler as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class CalsaFenActivityStatusUpdateCallback implements HttpRequest.StringCallback {
    public final CalsaFenActivity activity;
    public final int status;
    public final String requestTag;

    public CalsaFenActivityStatusUpdateCallback(CalsaFenActivity activity, int status, String requestTag) {
        this.activity = activity;
        this.status = status;
        this.requestTag = requestTag;
    }

    @Override // app.http.HttpRequest.StringCallback
    public void onStringResult(long requestId, String strResult) {
        String errorMessage = null;
        // A null reply is taken as a connection failure and gets its own fixed message, separate
        // from a server rejection.
        if (strResult != null) {
            try {
                SendResult result = new Gson().fromJson(strResult, SendResult.class);
                // If Rcode is absent from the JSON, the field is null and this call throws, so the
                // catch below reports it like a parse error.
                if (result.Rcode.equals("000")) {
                    activity.logger.logInfo("CalsaFenActivity", "Request result", "---更新狀態 success---");
                    ServiceData.getInstance().setStatus(status);
                } else {
                    errorMessage = "更新狀態失敗：" + result.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
            }
        } else {
            errorMessage = "更新狀態連線失敗，請稍候再試。";
        }
        // Only an errorMessage that stayed null means success, so every failure branch above must
        // set it.
        if (errorMessage == null) {
            activity.handler.sendMessage(activity.handler.obtainMessage(9004));
            return;
        }
        LogCenter logger = activity.logger;
        StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestTag, logger, "CalsaFenActivity", "HttpRequest fail");
        activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMessage));
    }
}
