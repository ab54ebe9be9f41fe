/*
 * Handles the securities basic-data reply for CalsaFenActivity. On Rcode "000" it parses Meg as an
 * array of OutputData_securitiesFormat and posts that array to the activity's handler as message
 * 9002. On any failure it logs the error with the request JSON and posts 2001 with arg1 1 and the
 * message text.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_securitiesFormat;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class SecuritiesInfoCallback implements HttpRequest.StringCallback {
    public final CalsaFenActivity activity;
    public final String json;

    public SecuritiesInfoCallback(CalsaFenActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void onStringResult(long id, String response) {
        String appendExceptionMessage;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(response, SendResult.class);
                if (sendResult.Rcode.equals("000")) {
                    this.activity.logger.logInfo("CalsaFenActivity", "Request result", "---查詢證券基本資料 success---");
                    // Meg is itself JSON array text. A null Meg makes Gson return null, so the
                    // length check throws and the catch reports a failure.
                    OutputData_securitiesFormat[] output_securitiesFormatArr = gson.fromJson(sendResult.Meg, OutputData_securitiesFormat[].class);
                    // An empty array counts as success but posts nothing, so the activity receives
                    // neither 9002 nor 2001.
                    if (output_securitiesFormatArr.length > 0) {
                        Handler handler = this.activity.handler;
                        handler.sendMessage(handler.obtainMessage(9002, output_securitiesFormatArr));
                    }
                    appendExceptionMessage = null;
                } else {
                    appendExceptionMessage = "查詢證券基本資料失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                // Covers a null Rcode, malformed JSON and the null array case; the stack trace is
                // printed before the message is built.
                appendExceptionMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢證券基本資料失敗："));
            }
        } else {
            appendExceptionMessage = "查詢證券基本資料連線失敗，請稍候再試。";
        }
        // Failures are both logged and posted as 2001 with arg1 1 and the text as obj, the same
        // shape that FutureAuthorizationFragment's handler shows as an error dialog.
        if (appendExceptionMessage != null) {
            LogCenter logCenter = this.activity.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", appendExceptionMessage, ", json:"), this.json, logCenter, "CalsaFenActivity", "HttpRequest fail");
            Handler errorHandler = this.activity.handler;
            errorHandler.sendMessage(errorHandler.obtainMessage(2001, 1, 0, appendExceptionMessage));
        }
    }
}
