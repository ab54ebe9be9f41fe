/*
 * Handles the reply to an uploaded-image deletion for FutureUploadBankBooksFragment. On a "000"
 * reply it clears the displayed image for the fragment's current upload type and then queries the
 * uploaded images again. Any failure is logged with the request JSON and sent to the fragment's
 * handler as message 2001 with arg1 1 and the error text.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class DeleteImageCallback implements HttpRequest.StringCallback {

    public final FutureUploadBankBooksFragment fragment;
    public final String json;

    public DeleteImageCallback(FutureUploadBankBooksFragment sourceActivity, String src) {
        fragment = sourceActivity;
        json = src;
    }

    @Override
    public void onStringResult(long callTime, String result) {
        String errorMessage;
        if (result == null) {
            errorMessage = "刪除圖片連線失敗，請稍候再試。";
        } else {
            try {
                Gson gson = new Gson();
                SendResult send = gson.fromJson(result, SendResult.class);
                if (send.Rcode.equals("000")) {
                    errorMessage = null;
                    fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---刪除已上傳圖片 success---");
                    // Passing null as the image clears the slot for fragment.uploadType before the
                    // fresh query is issued.
                    FutureUploadBankBooksFragment.showUploadedImage(fragment, null, fragment.uploadType);
                    FutureUploadBankBooksFragment.queryUploadedImage(fragment);
                } else {
                    errorMessage = "刪除圖片失敗：" + send.Meg;
                }
            } catch (Exception e) {
                // Any exception, from parsing or from the success steps, ends here and turns the
                // reply into a reported failure.
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("刪除圖片失敗："));
            }
        }

        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json,
                    fragment.logger, "FutureUploadBankBooksFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
