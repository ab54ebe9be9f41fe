/*
 * Receives the outcome of a binary PDF download for CalsaFenPdfFragment. It first dismisses any
 * showing progress dialog. It then posts message 7002 with arg1 1 on success, or message 2001 with
 * arg1 1 and a fixed failure text on failure, in which case it also logs the failure.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.os.Handler;

import app.http.HttpRequest;

public class PdfDownloadCallback implements HttpRequest.BinaryCallback {
   public final CalsaFenPdfFragment fragment;

   public PdfDownloadCallback(CalsaFenPdfFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onBinaryResult(long id, boolean success) {
      ProgressDialog progressDialog = this.fragment.progressDialog;
      if (progressDialog != null && progressDialog.isShowing()) {
         this.fragment.progressDialog.dismiss();
         // The field is cleared so later code sees no dialog and does not dismiss the same one
         // twice.
         this.fragment.progressDialog = null;
      }
      if (success) {
         Handler handler = this.fragment.handler;
         handler.sendMessage(handler.obtainMessage(7002, 1, 0));
      } else {
         Handler handler = this.fragment.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, "\u4e0b\u8f09\u958b\u6236\u6587\u4ef6\u5931\u6557"));
         this.fragment.pdfLogger.logInfo("CalsaFenPDFFragment", "downloadPDF fail", "downloadPDF fail");
      }
   }
}
