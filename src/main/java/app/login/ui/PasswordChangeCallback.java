/*
 * Handles the response to adding or changing the account-opening password. Every failure path only
 * sets error, and one block at the end logs it together with the request JSON and shows it.
 * Success gives a confirmation message followed by message 9005.
 */
package app.login.ui;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

/**
 * HttpRequest callback for adding or changing the online account-opening password.
 */
public class PasswordChangeCallback implements HttpRequest.StringCallback {

   public final LoginContentFragment fragment;
   /**
    * Request body, used only in the failure log.
    */
   public final String json;

   public PasswordChangeCallback(LoginContentFragment fragment, String json) {
      this.fragment = fragment;
      this.json = json;
   }

   @Override
   public void onStringResult(long id, String data) {
      String error = null;
      if (data == null) {
         error = "新增線上開戶密碼連線失敗，請稍候再試。";
      } else {
         try {
            Gson gson = new Gson();
            SendResult sr = gson.fromJson(data, SendResult.class);
            // If parsing yields null or Rcode is absent, the dereference throws and the catch
            // turns it into an error. Only the exact code "000" counts as success.
            if (sr.Rcode.equals("000")) {
               fragment.logger.logInfo("LoginContentFragment", "Request result", "---新增修改線上開戶密碼 success---");
               // Success uses arg1 2 and failures use arg1 1 under the same what code 2001. The
               // confirmation is queued before 9005 so it reaches the handler first.
               Message m = this.fragment.messageHandler.obtainMessage(2001, 2, 0, "密碼變更完成，請使用新密碼重新登入");
               this.fragment.messageHandler.sendMessage(m);
               Message m2 = this.fragment.messageHandler.obtainMessage(9005, 0, 0);
               this.fragment.messageHandler.sendMessage(m2);
            } else {
               error = "新增線上開戶密碼查詢失敗：" + sr.Meg;
            }
         } catch (Exception e) {
            StringBuilder dm = StringHelpers.printStackTraceAndStart(e, "新增線上開戶密碼查詢失敗：");
            error = StringHelpers.appendExceptionMessage(e, dm);
         }
      }

      // error stays null only on the success path, so exactly one of success or failure handling
      // runs.
      if (error != null) {
         StringHelpers.appendAndSend(
            StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
            this.json, this.fragment.logger, "LoginContentFragment", "HttpRequest fail");
         Message m = this.fragment.messageHandler.obtainMessage(2001, 1, 0, error);
         this.fragment.messageHandler.sendMessage(m);
      }
   }
}
