/*
 * Handles the reply to the request that sends a verification code for the identify fragment. Each
 * reply is logged first. A non-null body is parsed with Gson as Outputdata2; code "000" sends
 * message 9002 with the server's message to the fragment's handler. Any other code, a parse error
 * or a null response becomes an error text. That text is logged together with the original request
 * params and sent as message 2001 with arg1 set to 1.
 */
package app.garsarex.listeners;

import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class OtpSendCallback implements HttpRequest.StringCallback {
    public final GarsaRexIdentifyFragment fragment;
    /**
     * The request parameters, kept only so they can be logged next to an error.
     */
    public final String params;

    public OtpSendCallback(GarsaRexIdentifyFragment garsaRexIdentifyFragment, String str) {
        this.fragment = garsaRexIdentifyFragment;
        this.params = str;
    }

    @Override
    public void onStringResult(long presumablyTagName, String response) {
        String errorMessage = null;
        GarsaRexIdentifyFragment access = this.fragment;
        access.logger.logInfo("GarsaRexIdentifyFragment", "OtpSend", "驗證碼發送查詢結果" + response);
        // A null response is treated as a connection failure and gets its own message.
        if (response != null) {
            try {
                Outputdata2 outputData = new Gson().fromJson(response, Outputdata2.class);
                // A reply without a Code field makes equals throw, and the catch below turns that
                // into an error text with the exception's message.
                if (outputData.Code.equals("000")) {
                    access.logger.logInfo("GarsaRexIdentifyFragment", "Request result", "---認證碼發送 success---" + outputData.Message);
                    Handler handler = access.messageHandler;
                    handler.sendMessage(handler.obtainMessage(9002, outputData.Message));
                } else {
                    access.logger.logInfo("GarsaRexIdentifyFragment", "Request result", "---認證碼發送失敗1---" + outputData.Message);
                    errorMessage = "認證碼發送失敗：" + outputData.Message;
                }
            } catch (Exception e) {
                e.printStackTrace();
                access.logger.logInfo("GarsaRexIdentifyFragment", "Request result", StringHelpers.newBuilderWith("---認證碼發送失敗2---").append(e.getMessage()).toString());
                errorMessage = "認證碼發送失敗：" + e.getMessage();
            }
        } else {
            errorMessage = "認證碼發送連線失敗，請稍候再試。";
        }
        // Success leaves errorMessage null, so each reply sends either 9002 or 2001, never both.
        if (errorMessage != null) {
            LogCenter logCenter = access.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", params:"), this.params, logCenter, "GarsaRexIdentifyFragment", "HttpRequest fail");
            Handler handler2 = access.messageHandler;
            handler2.sendMessage(handler2.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
