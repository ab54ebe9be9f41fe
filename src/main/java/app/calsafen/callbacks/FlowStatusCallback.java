/*
 * Parses the flow status query reply and reports to the fragment's handler. A reply code of 000
 * with PDFCheckFlag "Y" sends message 9004, and a success with any other flag sends nothing. A
 * null response, another reply code or any parsing exception builds an error text, which is logged
 * with the request JSON and then sent as message 2001.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custStatus;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

/**
 * Handles the response of the flow status query.
 */
public class FlowStatusCallback implements HttpRequest.StringCallback {

    private final CalsaFenPdfFragment fragment;
    private final String json;

    public FlowStatusCallback(CalsaFenPdfFragment fragment, String json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String error = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult output = gson.fromJson(response, SendResult.class);
                if (!output.Rcode.equals("000")) {
                    error = "流程狀態查詢失敗：" + output.Meg;
                } else {
                    fragment.pdfLogger.logInfo("CalsaFenPDFFragment", "Request result", "---流程狀態查詢 success---");
                    // On success the Meg field carries a nested JSON string, so it is parsed a
                    // second time into the customer status object.
                    OutputData_custStatus item = gson.fromJson(output.Meg, OutputData_custStatus.class);
                    if (item.PDFCheckFlag.equals("Y")) {
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(9004, 0, 0));
                    }
                }
            } catch (Exception e) {
                // A reply missing Rcode or PDFCheckFlag makes equals throw a NullPointerException,
                // which lands here and is reported like any other failure.
                error = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("流程狀態查詢失敗："));
            }
        } else {
            error = "流程狀態查詢連線失敗，請稍候再試。";
        }

        if (error != null) {
            // The error is logged together with the request JSON this callback was built with,
            // before the handler gets the text.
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
