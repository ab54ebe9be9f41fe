/*
 * Handles the response to checking a verification code. On code "000" it copies the response data
 * into the session and its message into the fragment, then posts 9003. Every other outcome becomes
 * an error string, which is logged with the request JSON and shown as a what 2001, arg1 1 message.
 */
package app.login.ui;

import android.os.Message;

import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.google.gson.Gson;

/**
 * HttpRequest callback for checking the verification code.
 * On success stores the returned data and message and moves to the next step.
 */
public class VerifyCodeCallback implements HttpRequest.StringCallback {

   public final LoginContentFragment fragment;
   public final String json;

   public VerifyCodeCallback(LoginContentFragment fragment, String json) {
      this.fragment = fragment;
      this.json = json;
   }

   @Override
   public void onStringResult(long id, String data) {
      String error = null;
      if (data == null) {
         error = "驗證認證碼連線失敗，請稍候再試。";
      } else {
         try {
            Gson gson = new Gson();
            Outputdata2 od = gson.fromJson(data, Outputdata2.class);
            // A null parse result or a missing Code throws and is caught below as a failure.
            if (od.Code.equals("000")) {
               this.fragment.logger.logInfo("LoginContentFragment", "Request result", "---驗證認證碼 success---");
               // Both values are assigned before 9003 is sent, so the handler already sees them
               // when it processes that message. No success notice is shown, unlike the phone
               // check.
               SessionManager.getInstance().extraInfo = od.datas;
               fragment.pendingText = od.Message;
               Message m = this.fragment.messageHandler.obtainMessage(9003);
               this.fragment.messageHandler.sendMessage(m);
            } else {
               // The server Message becomes part of the error text, not pendingText.
               error = "驗證認證碼失敗：" + od.Message;
            }
         } catch (Exception e) {
            StringBuilder dm = StringHelpers.printStackTraceAndStart(e, "驗證認證碼失敗：");
            error = StringHelpers.appendExceptionMessage(e, dm);
         }
      }

      // Success leaves error null, so no failure message follows it.
      if (error != null) {
         StringHelpers.appendAndSend(
            StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
            this.json, this.fragment.logger, "LoginContentFragment", "HttpRequest fail");
         Message m = this.fragment.messageHandler.obtainMessage(2001, 1, 0, error);
         this.fragment.messageHandler.sendMessage(m);
      }
   }
}
