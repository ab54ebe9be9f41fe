/*
 * Handles the response to an image upload. On Rcode "000" it posts 2001 with arg1 2 and a success
 * text, shows the bitmap for the fragment's pendingUploadType if there is one, and resets that
 * type to 0. A null result, another code or a parse exception is logged and posted as 2001 with
 * arg1 1.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ImageUploadCallback implements HttpRequest.StringCallback {
    public final FutureUploadBankBooksFragment fragment;
    /**
     * May be null; a successful upload then shows no image.
     */
    public final Bitmap bitmap;

    public ImageUploadCallback(FutureUploadBankBooksFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void onStringResult(long id, String result) {
        // Error text to report; stays null when the upload succeeded
        String stringBuilder;
        if (result != null) {
            try {
                SendResult sendResult = new Gson().fromJson(result, SendResult.class);
                if (sendResult.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---上傳圖片 success---");
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 2, 0, "上傳成功"));
                    if (this.bitmap != null) {
                        FutureUploadBankBooksFragment.showUploadedImage(
                                this.fragment,
                                this.bitmap,
                                this.fragment.pendingUploadType);
                    }
                    // Reset only on success, after showUploadedImage has read it; on failure
                    // pendingUploadType keeps its value.
                    this.fragment.pendingUploadType = 0;
                    stringBuilder = null;
                } else {
                    stringBuilder = "上傳圖片失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                stringBuilder = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("上傳圖片失敗："));
            }
        } else {
            stringBuilder = "照片上傳連線失敗，請稍候再試。";
        }
        if (stringBuilder != null) {
            // Unlike the query callback, this error log leaves out the request body.
            this.fragment.logger.logError("FutureUploadBankBooksFragment", "HttpRequest fail", new StringBuilder().append("error message:").append(stringBuilder).toString());
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, stringBuilder));
        }
    }
}
