/*
 * Handles the server reply to an image upload by parsing it as an Outputdata2. The result is
 * reported through the owning UploadIdentifyFragment's logger and messageHandler fields. The
 * request JSON kept at construction is used only in the error log.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * HTTP 請求回調（圖片上傳）。
 *
 * Code 為 "000" 時透過 messageHandler 傳送 2003；
 * 空回應或錯誤時記錄錯誤並傳送 2001 與錯誤訊息。
 */
public class UploadImageCallback implements HttpRequest.StringCallback {

    public final UploadIdentifyFragment uploadFragment;
    /**
     * Kept only so a failure log can show what was sent next to what came back.
     */
    public final String requestData;

    public UploadImageCallback(UploadIdentifyFragment uploadFragment, String requestData) {
        this.uploadFragment = uploadFragment;
        this.requestData = requestData;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String errorMessage = null;

        if (response != null) {
            try {
                Gson gs1 = new Gson();
                // Malformed JSON, or a reply without Code, throws inside this try. The exception's
                // message then becomes the error text.
                Outputdata2 data2 = gs1.fromJson(response, Outputdata2.class);

                if (data2.Code.equals("000")) {
                    uploadFragment.logger.logInfo(
                            "UploadIdentifyFragment",
                            "UpdateImageCompeleted",
                            "---上傳圖片完成 Success---");
                    uploadFragment.messageHandler.sendMessage(
                            uploadFragment.messageHandler.obtainMessage(2003));
                } else {
                    errorMessage = data2.Message;
                }
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        } else {
            errorMessage = "網路連線失敗，請稍後再試";
        }

        if (errorMessage != null) {
            // The log line joins the error text, the request JSON and the raw response, so a
            // failed upload can be matched to its request.
            String str = StringHelpers.buildThreeStrings(
                    StringHelpers.newBuilderWithTriple(
                            "error message:",
                            errorMessage,
                            ", json:"),
                    requestData,
                    ", strData :",
                    response);
            uploadFragment.logger.logError("UploadIdentifyFragment", "UpdateImageCompeleted", str);
            // This is the two-argument form, so arg1 and arg2 stay 0 and the fragment reads the
            // text from obj.
            uploadFragment.messageHandler.sendMessage(
                    uploadFragment.messageHandler.obtainMessage(2001, errorMessage));
        }
    }
}
