/*
 * Handles the reply to an agreement status update, read as a SendResult with Rcode and Meg fields.
 * On Rcode "000" it stores the status given at construction in the ServiceData singleton, logs
 * success and posts message 9002 to the PDF fragment's handler. A null response, any other Rcode
 * or a parse exception becomes an error text, which is logged with the request tag and posted as
 * message 2001.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class AgreementStatusCallback implements HttpRequest.StringCallback {
   public final CalsaFenPdfFragment fragment;
   public final int status;
   public final String requestTag;

   public AgreementStatusCallback(CalsaFenPdfFragment fragment, int status, String requestTag) {
      this.fragment = fragment;
      // Kept until the reply arrives and written to ServiceData only when the server confirms
      // success.
      this.status = status;
      this.requestTag = requestTag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      if (response == null) {
         errorMessage = "更新狀態連線失敗，請稍候再試。";
      } else {
         try {
            SendResult result = new Gson().fromJson(response, SendResult.class);
            if (result.Rcode.equals("000")) {
               this.fragment.pdfLogger.logInfo("CalsaFenPDFFragment", "Request result", "---同意書更新狀態 success---");
               // Stored before message 9002 is posted, so whatever handles that message already
               // sees the new status.
               ServiceData.getInstance().setStatus(this.status);
               Handler handler = this.fragment.handler;
               handler.sendMessage(handler.obtainMessage(9002));
               errorMessage = null;
            } else {
               errorMessage = "更新狀態失敗：" + result.Meg;
            }
         }
         catch (Exception e) {
            // The exception's message is appended to the fixed failure prefix to form the error
            // text.
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("更新狀態失敗："));
         }
      }
      if (errorMessage != null) {
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.fragment.pdfLogger, "CalsaFenPDFFragment", "HttpRequest fail");
         Handler handler = this.fragment.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
