/*
 * Handles the server reply to a credential image upload started by
 * UploadCredentialsFragment.onActivityResult. When Rcode is "000", the bitmap is shown in the slot
 * saved in fragment.pendingFunction and message 2001 is posted with arg1 2. A null reply, another
 * code or a parse failure instead posts 2001 with arg1 1 and the error text. Either way the
 * fragment's handler closes the upload progress dialog and shows the text.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class CredentialImageUploadCallback implements HttpRequest.StringCallback {

    public CredentialImageUploadCallback(UploadCredentialsFragment f, Bitmap b) {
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
                // A reply without Rcode throws here, inside the try, so it is reported through the
                // catch just like malformed JSON.
                if (result.Rcode.equals("000")) {
                    fragment.logger.logInfo(TAG, "Request result", "---上傳圖片 success--- " + result.Meg);
                    if (bitmap != null) {
                        // pendingFunction must be read before the reset below; with 0,
                        // displayImage matches no slot and shows nothing.
                        UploadCredentialsFragment.displayImage(fragment, bitmap, fragment.pendingFunction);
                    }
                    fragment.pendingFunction = 0;
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 2, 0, "上傳成功"));
                } else {
                    errorMessage = "上傳圖片失敗：" + result.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, new StringBuilder()
                        .append("上傳圖片失敗："));
            }
        } else {
            errorMessage = "上傳圖片連線失敗，請稍候再試。";
        }

        if (errorMessage != null) {
            fragment.logger.logError(TAG, "HttpRequest fail", new StringBuilder()
                    .append("error message:")
                    .append(errorMessage).toString());
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

    public final UploadCredentialsFragment fragment;
    public final Bitmap bitmap;
    private static final String TAG = "FutureUploadCredentialsFragment";
}
