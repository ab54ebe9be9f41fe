/*
 * Handles the reply to a status update sent for UploadCredentialsFragment. Only on Rcode "000" is
 * the new status stored in the fragment's userInfo, and then 9002 is posted to its handler. Every
 * failure is logged with the request JSON and posted as 2001 with arg1 1 and the message text.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class UploadStatusCallback implements HttpRequest.StringCallback {
    public final UploadCredentialsFragment fragment;
    /**
     * Status value that was sent to the server; it is applied locally only after the server
     * accepts it.
     */
    public final int status;
    public final String json;

    public UploadStatusCallback(UploadCredentialsFragment fragment, int status, String json) {
        this.fragment = fragment;
        this.status = status;
        this.json = json;
    }

    @Override
    public void onStringResult(long id, String response) {
        String errorMessage;
        if (response != null) {
            try {
                SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                if (sendResult.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("FutureUploadCredentialsFragment", "Request result", "---更新狀態 success---");
                    this.fragment.userInfo.setStatus(this.status);
                    errorMessage = null;
                } else {
                    errorMessage = "更新狀態失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                // Exceptions, such as a null Rcode or an unparsable reply, build the message
                // without printing a stack trace, unlike the other callbacks here.
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
            }
        } else {
            errorMessage = "更新狀態連線失敗，請稍候再試。";
        }
        // Success returns here, so each reply posts exactly one of 9002 or 2001.
        if (errorMessage == null) {
            Handler successHandler = this.fragment.handler;
            successHandler.sendMessage(successHandler.obtainMessage(9002));
            return;
        }
        LogCenter logCenter = this.fragment.logger;
        StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.json, logCenter, "FutureUploadCredentialsFragment", "HttpRequest fail");
        Handler errorHandler = this.fragment.handler;
        errorHandler.sendMessage(errorHandler.obtainMessage(2001, 1, 0, errorMessage));
    }
}
