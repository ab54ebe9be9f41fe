/*
 * Handles the PDF signing update reply. Code 000 logs success and sends message 9001 to the
 * fragment's handler. A null response, another code or a parsing exception builds an error text,
 * which is logged with the request JSON and then sent to the handler as message 2001.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

/**
 * Handles the response of the PDF signing update request.
 */
public class PdfSignCallback implements HttpRequest.StringCallback {

    private final CalsaFenPdfFragment fragment;
    private final String json;

    public PdfSignCallback(CalsaFenPdfFragment fragment, String json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String error = null;
        if (response != null) {
            try {
                Outputdata2 output = new Gson().fromJson(response, Outputdata2.class);
                // A reply without a Code field makes equals throw, and the catch turns that into
                // an error text with the exception message appended.
                if (!output.Code.equals("000")) {
                    error = "PDF簽署更新失敗：" + output.Message;
                } else {
                    fragment.pdfLogger.logInfo("CalsaFenPDFFragment", "Request result", "---PDF簽署 success---");
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                }
            } catch (Exception e) {
                // The stack trace is printed before the builder is started, so the failure shows
                // up in the console as well as in the logged text.
                error = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "PDF簽署更新失敗："));
            }
        } else {
            error = "PDF簽署連線失敗，請稍候再試。";
        }

        if (error != null) {
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
                    json,
                    fragment.pdfLogger,
                    "CalsaFenPDFFragment",
                    "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, error));
        }
    }
}
