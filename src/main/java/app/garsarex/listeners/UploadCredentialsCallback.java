/*
 * Handles the server reply after a credential image upload. It releases the progress dialog first,
 * then parses the reply with Gson as Outputdata2. On code "000" it sends message 2002 with a
 * success text, marks slot retryCount - 1 in uploadedFlags and shows the image. Any other code, a
 * parse failure or a null reply is logged as an error and sent as message 2001 with arg1 set to 1.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class UploadCredentialsCallback implements HttpRequest.StringCallback {
    public final UploadCredentialsFragment fragment;
    /**
     * May be null; the upload is then still marked done, but no image is shown.
     */
    public final Bitmap bitmap;

    public UploadCredentialsCallback(UploadCredentialsFragment uploadCredentialsFragment, Bitmap bitmap) {
        this.fragment = uploadCredentialsFragment;
        this.bitmap = bitmap;
    }

    @Override
    public void onStringResult(long presumablyTagName, String presumablyResultString) {
        String errorMessage;
        UploadCredentialsFragment access = this.fragment;
        // the progress dialog is always released before the response is handled
        try {
            errorMessage = null;
            try {
                ProgressDialog progressDialog = access.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    access.progressDialog.dismiss();
                }
            } catch (Exception e) {
                access.logger.logInfo("UploadCredentialsFragment", "upLoadImage", "ProgressDialog.dismiss() Exception" + e.getMessage());
            }
        } finally {
            // Runs even if dismiss threw, so a stale dialog reference is never kept.
            access.progressDialog = null;
        }
        if (presumablyResultString != null) {
            try {
                Outputdata2 jsonData = new Gson().fromJson(presumablyResultString, Outputdata2.class);
                GarsaRexAccount.getInstance();
                if (jsonData.Code.equals("000")) {
                    access.logger.logInfo("UploadCredentialsFragment", "Request result", "---上傳證件 success---");

                    Handler handler = access.handler;
                    handler.sendMessage(handler.obtainMessage(2002, "上傳成功！"));
                    // retryCount is 1-based and must be between 1 and uploadedFlags.length; a
                    // value of 2 sets uploadedFlags[1]. A value outside that range throws, and the
                    // catch below reports it as an upload failure.
                    access.uploadedFlags[access.retryCount - 1] = true;
                    Bitmap bitmap = this.bitmap;
                    if (bitmap != null) {
                        // Gets the same retryCount, so the image goes with the slot just marked.
                        UploadCredentialsFragment.showUploadedImage(access, bitmap, access.retryCount);
                    }
                } else {
                    errorMessage = "上傳證件失敗：" + jsonData.Message;
                }
            } catch (Exception exception) {
                errorMessage = StringHelpers.newBuilderWith("上傳證件失敗：").append(exception.getMessage()).toString();
                exception.printStackTrace();
            }
        } else {
            // A null reply is treated as a connection failure and gets its own message.
            errorMessage = "上傳證件連線失敗，請稍候再試。";
        }
        if (errorMessage != null) {
            // Unlike the identify callbacks, only the error text is logged here, with no request
            // data.
            access.logger.logError("UploadCredentialsFragment", "HttpRequest fail", "error message:" + errorMessage);
            Handler handler2 = access.handler;
            handler2.sendMessage(handler2.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
