/*
 * Handles the reply to an upload request sent from CalsaFenActivity. On Rcode "000" it logs
 * success and calls CalsaFenActivity.updateAccountStatus with the activity and 1. Any other Rcode,
 * a null response or a parse exception becomes an error text. That text is logged with the request
 * tag and posted to the activity's handler as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class OpenActivityUploadCallback implements HttpRequest.StringCallback {
   public final CalsaFenActivity activity;
   public final String requestTag;

   /**
    * The tag is kept as requestTag and is used only in the failure log.
    */
   public OpenActivityUploadCallback(CalsaFenActivity activity, String tag) {
      this.activity = activity;
      this.requestTag = tag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      if (response == null) {
         errorMessage = "\u4e0a\u50b3\u71df\u696d\u54e1/\u5206\u516c\u53f8\u9023\u7dda\u5931\u6557\uff0c\u8acb\u7a0d\u5019\u518d\u8a66\u3002";
      } else {
         try {
            SendResult result = new Gson().fromJson(response, SendResult.class);
            if (result.Rcode.equals("000")) {
               this.activity.logger.logInfo("CalsaFenActivity", "Request result", "---\u4e0a\u50b3\u71df\u696d\u54e1/\u5206\u516c\u53f8 success---");
               // The status update runs only after the server accepts the upload; this callback
               // posts no handler message of its own on success.
               CalsaFenActivity.updateAccountStatus(this.activity, 1);
               errorMessage = null;
            } else {
               errorMessage = "\u4e0a\u50b3\u71df\u696d\u54e1/\u5206\u516c\u53f8\u5931\u6557\uff1a" + result.Meg;
            }
         }
         catch (Exception e) {
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "\u4e0a\u50b3\u71df\u696d\u54e1/\u5206\u516c\u53f8\u5931\u6557\uff1a"));
         }
      }
      if (errorMessage != null) {
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.activity.logger, "CalsaFenActivity", "HttpRequest fail");
         Handler handler = this.activity.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
