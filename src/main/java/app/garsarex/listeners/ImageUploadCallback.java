/*
 * Handles the server reply to the bankbook upload for SettlementBankFragment. It first dismisses
 * the progress indicator, then parses the reply as Outputdata2. Code "000" logs success, sends
 * message 2002 with a success text, sets imageLoaded and shows the bitmap on the upload button.
 * Another code, a parse exception or a null reply gives an error string that is logged and sent as
 * message 2001 with arg1 1.
 */
package app.garsarex.listeners;

import android.graphics.Bitmap;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class ImageUploadCallback implements HttpRequest.StringCallback {

    public final SettlementBankFragment fragment;
    public final Bitmap bitmap;

    public ImageUploadCallback(SettlementBankFragment fg, Bitmap bmp) {
        fragment = fg;
        bitmap = bmp;
    }

    @Override
    public void onStringResult(long paramLong, String paramString) {
        // Stays null only on success; any non-null value at the end is reported as a failure.
        String str = null;
        // Done before any check, so the indicator closes for every outcome.
        SettlementBankFragment.dismissProgress(this.fragment, "upLoadImage"
        );

        if (paramString != null) {
            try {
                Outputdata2 localOutputdata2 = new Gson().fromJson(paramString, Outputdata2.class);
                if (localOutputdata2.Code.equals("000")) {
                    this.fragment.logger.logInfo("SettlementBankFragment", "Request result", "---上傳存摺 success---");
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2002, "存摺上傳成功！"));

                    this.fragment.imageLoaded = true;
                    if (this.bitmap != null) {
                        // Posted to the button so the bitmap is set on the UI thread; a null
                        // bitmap still counts as a successful upload.
                        this.fragment.uploadButton.post(new BitmapShowRunnable(fragment, this.bitmap));
                    }
                } else {
                    str = "上傳存摺失敗："+ localOutputdata2.Message;
                }
            } catch (Exception localException) {
                // A reply with no Code also lands here, through a NullPointerException from
                // equals.
                str = StringHelpers.appendExceptionMessage(localException,
                        StringHelpers.printStackTraceAndStart(localException, "上傳存摺失敗：" ));
            }
        } else {
            str = "上傳存摺連線失敗，請稍候再試。";
        }
        if (str != null) {
            this.fragment.logger.logError("SettlementBankFragment", "HttpRequest fail", "error message:" + str);
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, str));
        }
    }
}
