/*
 * Handles a click on the bank-book upload screen by choosing between deleting a stored record and
 * querying uploads. When both account fields are empty, it shows a confirm dialog. The dialog's
 * positive button sets the fragment's uploadType to 5, posts a JSON request naming that function
 * to sub-service URL 10, and hands the reply to DeleteImageCallback. Otherwise it shows a
 * non-cancelable progress dialog and calls queryUploadedImage on the fragment.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;

public class DeleteUploadedImageClickListener implements View.OnClickListener {
   public final FutureUploadBankBooksFragment fragment;

   public DeleteUploadedImageClickListener(FutureUploadBankBooksFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // Both fields empty: ask whether to delete the stored record instead of uploading
      if (StringHelpers.textEquals(this.fragment.foreignAccountIdEdit, "") && StringHelpers.textEqualsTrimmed(this.fragment.foreignAccountNameEdit, "")) {
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.getActivity());
         alertDialogBuilder.setIcon(R.drawable.ic_dialog_question);
         alertDialogBuilder.setTitle("Question");
         alertDialogBuilder.setMessage("\u5916\u5e63\u5e33\u865f\u8207\u6236\u540d\u7686\u7a7a\u767d\u5c07\u6703\u522a\u9664\u6b64\u7b46\u5b58\u647a\u8cc7\u6599\uff0c\u60a8\u78ba\u5b9a\u8981\u522a\u9664\u5916\u5e63\u51fa\u5165\u91d1\u5b58\u647a\u8cc7\u6599\u55ce\uff1f");
         alertDialogBuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
               FutureUploadBankBooksFragment target = DeleteUploadedImageClickListener.this.fragment;
               // uploadType is set on the fragment first because the request's function field is
               // built from it, so the body carries "5".
               target.uploadType = 5;
               String url = AppConfig.getInstance().getSubServiceUrl(10);
               InputData data = new InputData();
               data.onlineid = target.userSession.getOnlineID();
               data.function = String.valueOf(target.uploadType);
               String json = StringHelpers.inputDataToJson(data);
               HttpRequest request = StringHelpers.createItemAfterCall(target.logger, "FutureUploadBankBooksFragment", "deleteUploadedImage",
                       "---\u522a\u9664\u5df2\u4e0a\u50b3\u5716\u7247 Request---", "FutureUploadBankBooksFragment");
               request.useBig5 = true;
               request.setPostRequest(url, json);
               // The callback receives the fragment and the exact JSON body that was sent.
               request.stringCallback = new DeleteImageCallback(target, json);
               request.start();
               dialogInterface.dismiss();
            }
         });
         alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
               dialogInterface.dismiss();
            }
         });
         // Showing a dialog for an activity that is finishing can fail on Android with a
         // window-token error, so the dialog is skipped in that state.
         if (!this.fragment.getActivity().isFinishing()) {
            alertDialogBuilder.create().show();
         }
      } else {
         // The dialog is stored on the fragment and can't be cancelled by back or an outside
         // touch, so it stays up until other code dismisses it through that field.
         this.fragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "", "資料上傳中...");
         this.fragment.progressDialog.setCancelable(false);
         this.fragment.progressDialog.setCanceledOnTouchOutside(false);
         FutureUploadBankBooksFragment.queryUploadedImage(this.fragment);
      }
   }

}
