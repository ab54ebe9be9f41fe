/*
 * Handles the response to sending the SMS verification code. Only a parsed response whose Code is
 * "000" counts as success. Success queues a confirmation and, in test mode, the server's Message
 * as a second notice. A null response, another code or any parse exception becomes an error
 * string, which is logged with the request params and then shown.
 */
package app.login.ui;

import android.os.Message;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.google.gson.Gson;

/**
 * HttpRequest callback for sending the SMS verification code.
 * In test mode the server message is shown as well.
 */
public class SmsSendCallback implements HttpRequest.StringCallback {

   public final LoginContentFragment fragment;
   /**
    * Request parameters, used only in the failure log.
    */
   public final String params;

   public SmsSendCallback(LoginContentFragment fragment, String params) {
      this.fragment = fragment;
      this.params = params;
   }

   @Override
   public void onStringResult(long id, String data) {
      String error = null;
      if (data == null) {
         error = "認證碼發送連線失敗，請稍候再試。";
      } else {
         try {
            Gson gson = new Gson();
            Outputdata2 od = gson.fromJson(data, Outputdata2.class);
            // A null parse result or a missing Code throws here and is reported through the catch.
            if (od.Code.equals("000")) {
               fragment.logger.logInfo("LoginContentFragment", "Request result", "---認證碼發送 success---");
               Message m1 = this.fragment.messageHandler.obtainMessage(
                  2001, 2, 0, "簡訊發送完成!");
               this.fragment.messageHandler.sendMessage(m1);

               // testMode is read from the AppConfig instance here, and the server Message is
               // shown after the fixed confirmation.
               if (AppConfig.getInstance().testMode) {
                  Message m2 = this.fragment.messageHandler.obtainMessage(2001, 2, 0, od.Message);
                  this.fragment.messageHandler.sendMessage(m2);
               }
            } else {
               // For a code other than "000", the server Message is appended to the fixed failure
               // prefix.
               error = "認證碼發送失敗：" + od.Message;
            }
         } catch (Exception e) {
            StringBuilder dm = StringHelpers.printStackTraceAndStart(e, "認證碼發送失敗：");
            error = StringHelpers.appendExceptionMessage(e, dm);
         }
      }

      // All three failure routes end here, so the log and the arg1 1 message are built in one
      // place.
      if (error != null) {
         StringHelpers.appendAndSend(
            StringHelpers.newBuilderWithTriple("error message:", error, ", params:"),
            this.params, this.fragment.logger, "LoginContentFragment", "HttpRequest fail");
         Message m = this.fragment.messageHandler.obtainMessage(2001, 1, 0, error);
         this.fragment.messageHandler.sendMessage(m);
      }
   }
}
