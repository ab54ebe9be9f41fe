/*
 * Handles the reply to an image upload from FutureAuthorizationFragment. On Rcode "000" it either
 * moves the status on or posts 9002. It then shows the bitmap when the upload was for slot 6 and
 * clears pendingStatus. Every failure is logged and posts 2001 with arg1 1 and a fixed message
 * that asks the user to check the network and keep images under 5MB.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.http.HttpRequest;

// INFO: 上傳資料
public class IdentityUploadCallback implements HttpRequest.StringCallback {

    public IdentityUploadCallback(FutureAuthorizationFragment f, Bitmap b) {
        fragment = f;
        bitmap = b;
    }

    @Override
    public void onStringResult(long id, String response) {
        String errorMessage = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(response, SendResult.class);
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo(TAG,"Request result","---上傳圖片 success---");
                    // Example: a stored status of 3 calls updateStatus with 10, and no 9002 is
                    // posted here; a status of 7 skips the update and posts 9002 at once.
                    if (fragment.userInfo.getStatus() <= 5) {
                        FutureAuthorizationFragment.updateStatus(fragment, 10);
                    } else {
                        errorMessage = null;
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
                    }
                    // Only a pendingStatus of 6 shows the preview; the field is reset right after,
                    // so the check holds for this reply alone.
                    if (bitmap != null && fragment.pendingStatus == 6) {
                        fragment.photoButton.post(new BitmapShowTask(fragment, bitmap));
                    }
                    fragment.pendingStatus = 0;
                } else {
                    // A rejected reply and a parse failure get the same fixed text; the server's
                    // Meg is not included.
                    errorMessage = "上傳圖片失敗\r\n請檢查網路品質，建議上傳5MB以下圖片";
                }
            } catch (Exception e) {
                errorMessage = "上傳圖片失敗\r\n請檢查網路品質，建議上傳5MB以下圖片";
            }
        } else {
            errorMessage = "上傳圖片連線失敗，請稍候再試。\r\n請檢查網路品質，建議上傳5MB以下圖片";
        }

        if (errorMessage != null) {
            fragment.logger.logError(TAG,"HttpRequest fail",new StringBuilder()
                    .append("error message:")
                    .append(errorMessage).toString());
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

    public final FutureAuthorizationFragment fragment;
    public final Bitmap bitmap;
    private static final String TAG="FutureIdentityAuthorizationFragment";

}
