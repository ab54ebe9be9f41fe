/*
 * Handles the reply to an online-ID request made by CalsaFenActivity. On Rcode "000" it stores the
 * ID from Meg on the activity's accountInfo and dismisses any showing progress dialog. It then
 * relaunches the activity with its own intent, now carrying PageIndex 2. Other Rcodes, a null
 * response and parse failures are logged with the request tag and posted as message 2001 to the
 * activity's handler.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class OnlineIdFetchCallback implements HttpRequest.StringCallback {
   public final CalsaFenActivity activity;
   public final String requestTag;

   public OnlineIdFetchCallback(CalsaFenActivity activity, String requestTag) {
      this.activity = activity;
      this.requestTag = requestTag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      if (response == null) {
         errorMessage = "取得OnlineID連線失敗，請稍候再試。";
      } else {
         try {
            SendResult result = new Gson().fromJson(response, SendResult.class);
            if (result.Rcode.equals("000")) {
               this.activity.logger.logInfo("CalsaFenActivity", "Request result", "---取得OnlineID success---");
               // On success, Meg holds the ID itself rather than nested JSON.
               this.activity.accountInfo.setOnlineID(result.Meg);
               ProgressDialog progressDialog = this.activity.progressDialog;
               // The dialog is dismissed before finish so it does not outlive the activity's
               // window.
               if (progressDialog != null && progressDialog.isShowing()) {
                  this.activity.progressDialog.dismiss();
               }
               // Restart the activity on page 2
               Intent intent = this.activity.getIntent();
               // Reusing getIntent keeps every extra the activity was started with and replaces
               // only PageIndex; for example, PageIndex 1 becomes 2.
               intent.putExtra("PageIndex", 2);
               // finish followed by startActivity replaces the current instance with a fresh one
               // that reads the updated intent.
               this.activity.finish();
               this.activity.startActivity(intent);
               errorMessage = null;
            } else {
               errorMessage = "取得OnlineID失敗：" + result.Meg;
            }
         }
         catch (Exception e) {
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "取得OnlineID失敗："));
         }
      }
      if (errorMessage != null) {
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.activity.logger, "CalsaFenActivity", "HttpRequest fail");
         Handler handler = this.activity.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
