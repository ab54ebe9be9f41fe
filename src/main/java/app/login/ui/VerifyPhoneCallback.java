/*
 * Handles the response to verifying the phone code. It first closes any progress dialog the
 * fragment is showing, whatever the result. Code "000" shows a success notice and then posts 9003.
 * A null response, another code or a parse exception becomes an error string, which is logged with
 * the request JSON and shown.
 */
package app.login.ui;

import android.app.ProgressDialog;
import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

/**
 * HttpRequest callback for verifying the phone verification code.
 * Closes the progress dialog and enables the next step on success.
 */
public class VerifyPhoneCallback implements HttpRequest.StringCallback {

   public final LoginContentFragment fragment;
   public final String json;

   public VerifyPhoneCallback(LoginContentFragment fragment, String json) {
      this.fragment = fragment;
      this.json = json;
   }

   @Override
   public void onStringResult(long id, String data) {
      // The dialog is closed before the result is examined, so a failure never leaves it on
      // screen.
      ProgressDialog dialog = this.fragment.progressDialog;
      if (dialog != null && dialog.isShowing()) {
         this.fragment.progressDialog.dismiss();
         // The field is cleared only when the dialog was showing; a dialog that exists but is
         // hidden stays referenced.
         this.fragment.progressDialog = null;
      }

      String error = null;
      if (data != null) {
         try {
            Gson gson = new Gson();
            SendResult sr = gson.fromJson(data, SendResult.class);
            // A null SendResult or a missing Rcode throws here and becomes an error through the
            // catch.
            if (sr.Rcode.equals("000")) {
               fragment.logger.logInfo("LoginContentFragment", "Request result", "---驗證手機認證碼 success---");
               Message m = this.fragment.messageHandler.obtainMessage(2001, 2, 0, "驗證碼驗證成功");
               this.fragment.messageHandler.sendMessage(m);
               // 9003 is queued after the success notice, so the handler receives them in that
               // order.
               Message m2 = this.fragment.messageHandler.obtainMessage(9003);
               this.fragment.messageHandler.sendMessage(m2);
            } else {
               error = "驗證手機認證碼失敗：" + sr.Meg;
            }
         } catch (Exception e) {
            StringBuilder dm = StringHelpers.printStackTraceAndStart(e, "驗證手機認證碼失敗：");
            error = StringHelpers.appendExceptionMessage(e, dm);
         }
      } else {
         // A null response takes this branch, so the progress dialog is closed and the error is
         // reported even with no data.
         error = "驗證手機認證碼連線失敗，請稍候再試。";
      }

      if (error != null) {
         StringHelpers.appendAndSend(
            StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
            this.json, this.fragment.logger, "LoginContentFragment", "HttpRequest fail");
         Message m = this.fragment.messageHandler.obtainMessage(2001, 1, 0, error);
         this.fragment.messageHandler.sendMessage(m);
      }
   }
}
