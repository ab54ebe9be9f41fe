/*
 * Turns the server's reply to an agreement-signing request into either a success signal or an
 * error report for the fragment. A null response, a Code other than "000", or an exception while
 * parsing each produce an error text. Success logs a line and posts message 9002 to the fragment's
 * messageHandler. Every error path meets in one block at the end, which logs the text with the
 * request tag and posts it as message 2001.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class AgreementSignCallback implements HttpRequest.StringCallback {
   public final AgreementSignFragment fragment;
   public final String requestTag;

   public AgreementSignCallback(AgreementSignFragment fragment, String requestTag) {
      this.fragment = fragment;
      this.requestTag = requestTag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      if (response == null) {
         errorMessage = "同意書簽署連線失敗，請稍候再試。";
      } else {
         try {
            Outputdata2 outputdata = new Gson().fromJson(response, Outputdata2.class);
            // Only the exact string "000" counts as success; a reply without a Code field makes
            // equals throw, and the catch turns that into an error text.
            if (outputdata.Code.equals("000")) {
               this.fragment.agreementManager.logInfo("FutureAgreementSignFragment", "Request result", "---同意書簽署 success---");
               Handler handler = this.fragment.messageHandler;
               handler.sendMessage(handler.obtainMessage(9002));
               // A null error text is the success marker, so the shared error block below is
               // skipped.
               errorMessage = null;
            } else {
               errorMessage = "同意書簽署更新失敗：" + outputdata.Message;
            }
         }
         catch (Exception e) {
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "同意書簽署更新失敗："));
         }
      }
      if (errorMessage != null) {
         // The request tag follows the ", json:" label, so one log line holds both the error text
         // and the tag.
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.fragment.agreementManager, "FutureAgreementSignFragment", "HttpRequest fail");
         Handler handler = this.fragment.messageHandler;
         // arg1 is 1 and obj is the error text, the same shape that
         // FutureOpeningCompleteFragment's handler shows as an Error alert.
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
