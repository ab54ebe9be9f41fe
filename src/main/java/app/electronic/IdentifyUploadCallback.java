package app.electronic;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;

import app.http.HttpRequest;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

/**
 * Handles the result of an ID document upload. Dismisses the progress dialog, and on a "000" reply
 * reports it (2002), marks the current slot as uploaded and shows the image in that slot. Another
 * code yields the server's message, and a null strData the "連線失敗，請稍後再試" (Connection
 * failed, please try again later) error (2001).
 */
public class IdentifyUploadCallback implements HttpRequest.StringCallback {
    public final UploadIdentifyFragment fragment;
    public final Bitmap idImage;

    public IdentifyUploadCallback(UploadIdentifyFragment fragment, Bitmap idImage) {
        this.fragment = fragment;
        this.idImage = idImage;
    }

    @Override
    public void onStringResult(long requestID, String strData) {
        StringBuilder sb;
        Handler handler;
        UploadIdentifyFragment fragment = this.fragment;
        ProgressDialog progressDialog = fragment.progressDialog;
        // The field is cleared only when the dialog was showing, so a later result will not
        // dismiss it again.
        if (progressDialog != null && progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
        String str = null;
        try {
            Outputdata2 reply = strData == null ? null : new Gson().fromJson(strData, Outputdata2.class);
            if (reply != null && reply.Code.equals("000")) {
                // Only a "000" reply counts as success; the server's refusal keeps the slot open.
                this.fragment.logger.logInfo("UploadIdentifyFragment", "Request result", "---上傳證件 success---");
                handler = this.fragment.messageHandler;
                handler.sendMessage(handler.obtainMessage(2002, "上傳成功！"));
                boolean[] flags = this.fragment.uploadedFlags;
                UploadIdentifyFragment container = this.fragment;
                // retryCount is a 1-based slot number, so a count of 1 sets flags[0]. A count of
                // 0, or one past the array, throws here, and the catch then sends 2001 after 2002
                // has already gone out.
                flags[container.retryCount - 1] = true;
                if (this.idImage != null) {
                    UploadIdentifyFragment uploadIdentifyFragment = this.fragment;
                    // The same 1-based retryCount picks the slot that shows the image.
                    UploadIdentifyFragment.setImageForSlot(uploadIdentifyFragment, this.idImage, uploadIdentifyFragment.retryCount);
                }
            } else if (reply != null) {
                str = "上傳證件失敗：" + reply.Message;
            } else {
                str = "連線失敗，請稍後再試";
            }
        } catch (Exception ex) {
            str = ex.getMessage();
        }
        if (str != null) {
            UploadIdentifyFragment owner = this.fragment;
            sb = new StringBuilder();
            sb.append("error message:");
            sb.append(str);
            sb.append(", strData :");
            sb.append(strData);
            owner.logger.logError("UploadIdentifyFragment", "HttpRequest fail", sb.toString());
            handler = this.fragment.messageHandler;
            // arg1 is 1 for upload errors, unlike the login callback's 0.
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, str));
        }
    }
}
