/*
 * Handles the server's reply to one photo upload from CertUploadFragment and keeps the uploaded
 * bitmap to show once the server accepts it. On Rcode 000 it queues a success alert, marks the
 * slot's flag and displays the bitmap; every failure ends in a logged error and a type-1 alert.
 */
package app.trust.ui;

import android.graphics.Bitmap;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class UploadResultCallback implements HttpRequest.StringCallback {
    public final CertUploadFragment fragment;
    public final Bitmap bitmap;

    public UploadResultCallback(CertUploadFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void onStringResult(long id, String responseString) {
        String alertMessage = null;
        if (responseString != null) {
            try {
                // This is the only place the reply itself closes the dialog; the other paths rely
                // on the alert message, which dismisses it too.
                CertUploadFragment.dismissProgress(this.fragment);
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(responseString, SendResult.class);
                if (sendResult.Rcode.equals("000")) {
                    fragment.logger.logInfo("UploadIdentificationFragment", "Request result", "---照片上傳 success------");
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 2, 0, "照片上傳成功"));
                    // The flag follows the current imageType, while the display uses
                    // pendingImageType; type 6 sets index 3 and type 2 sets index 1.
                    if (fragment.imageType == 6) {
                        fragment.uploadedFlags[3] = true;
                    } else {
                        fragment.uploadedFlags[fragment.imageType-1] = true;
                    }
                    if (bitmap != null)
                        CertUploadFragment.displayImage(fragment,bitmap, fragment.pendingImageType);
                    fragment.pendingImageType = 0;
                } else {
                    alertMessage = "照片上傳失敗：" + sendResult.Meg;
                }

            } catch (Exception e) {
                // A reply that is not valid JSON, or that has no Rcode, is reported with the raw
                // response text.
                alertMessage = StringHelpers.concatTwo("照片上傳失敗：", responseString);
            }
        } else {//網路連線失敗
            alertMessage = "照片上傳連線失敗，請稍候再試。";
        }
        if (alertMessage != null) {
            fragment.logger.logError("UploadIdentificationFragment", "HttpRequest fail", "error message:" + alertMessage);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, alertMessage));
        }
    }
}
