/*
 * Handles the reply to the send-code request made by BindClickListener. Code "000" posts message
 * 9002, which shows a fixed success toast. A null reply, any other code or a parse exception posts
 * message 2001 with error code 1 and the error text, which is shown as an alert. Unlike the verify
 * callbacks, it does not log the failure.
 */
package app.edda.agreement;

import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.strings.StringHelpers;

public class SmsCodeSendCallback implements HttpRequest.StringCallback{

    public final EddaIdentifyFragment fragment;
    public SmsCodeSendCallback(EddaIdentifyFragment fragment){ this.fragment=fragment; }

    @Override
    public void onStringResult(long requestId, String response) {
        String errorMessage = null;

        if (null != response) {
            try {
                Gson gson = new Gson();
                Outputdata2 requestResult = gson.fromJson(response, Outputdata2.class);

                if (requestResult.Code.equals("000")) {        //已發送
                    // The server's Message is carried in obj, but the handler does not read it.
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9002, requestResult.Message));
                } else {
                    errorMessage = "認證碼發送失敗：" + requestResult.Message;
                }

            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "認證碼發送失敗："));
            }
        } else {
            errorMessage = "認證碼發送連線失敗，請稍候再試。";
        }
        if (errorMessage != null) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
