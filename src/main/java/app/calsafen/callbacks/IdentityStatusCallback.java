/*
 * Handles the reply to a status update for a FutureAuthorizationFragment, holding the status that
 * was sent and its JSON body. The status is stored in the fragment's userInfo only after the
 * server answers Rcode "000", and message 9002 follows. Any failure leaves the stored status
 * unchanged, logs the error with the request JSON, and posts 2001 with arg1 1 and the error text.
 */
package app.calsafen.callbacks;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class IdentityStatusCallback implements HttpRequest.StringCallback {

    public IdentityStatusCallback(FutureAuthorizationFragment f, int s, String j){
        fragment = f;
        status = s;
        json = j;
    }

    @Override
    public void onStringResult(long id, String response) {
        String errorMessage = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(response, SendResult.class);
                // A missing Rcode throws here and is reported through the catch.
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo(TAG,"Request result","---更新狀態 success---");
                    fragment.userInfo.setStatus(status);
                } else {
                    errorMessage = "更新狀態失敗：" + result.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, new StringBuilder()
                        .append("更新狀態失敗："));
            }
        } else {
            errorMessage = "更新狀態連線失敗，請稍候再試。";
        }
        // errorMessage stays null only on the success path, so it decides which message is posted.
        if (errorMessage == null) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
        } else {
            fragment.logger.logError(TAG,"HttpRequest fail",new StringBuilder()
                    .append("error message:")
                    .append(errorMessage)
                    .append(", json:")
                    .append(json).toString());
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

    public final FutureAuthorizationFragment fragment;
    public final String json;
    public final int status;
    private static final String TAG="FutureIdentityAuthorizationFragment";
}
