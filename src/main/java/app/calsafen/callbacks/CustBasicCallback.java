/*
 * Handles the reply to the futures basic-data query. A reply whose Rcode is "000" has the first
 * element of its Meg array parsed into the shared ServiceData custBasicData. Every other outcome
 * is logged together with the request JSON kept at construction.
 */
package app.calsafen.callbacks;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import org.json.JSONArray;

public class CustBasicCallback implements HttpRequest.StringCallback {
    public final UploadCredentialsFragment fragment;
    public final String json;

    public CustBasicCallback(UploadCredentialsFragment fragment, String json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onStringResult(long id, String response) {
        String errorMessage;
        if (response != null) {
            try {
                Gson gson = new Gson();
                SendResult sendResult = gson.fromJson(response, SendResult.class);
                if (sendResult.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("FutureUploadCredentialsFragment", "Request result", "---查詢期貨基本資料 success---");
                    // Meg holds JSON array text and only element 0 is read, so with Meg
                    // "[{a},{b}]" the second record is dropped. An empty array makes
                    // getJSONObject(0) throw, which lands in the catch below as a failure.
                    ServiceData.getInstance().custBasicData = gson.fromJson(new JSONArray(sendResult.Meg).getJSONObject(0).toString(), OutputData_custBasicData.class);
                    errorMessage = null;
                } else {
                    errorMessage = "查詢期貨基本資料失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                // A null reply body, a missing Rcode or malformed Meg all end here, so any parse
                // problem is reported as a query failure rather than escaping the callback.
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢期貨基本資料失敗："));
            }
        } else {
            errorMessage = "查詢期貨基本資料連線失敗，請稍候再試。";
        }
        // Failures are only logged here; nothing is posted to the fragment's UI.
        if (errorMessage != null) {
            LogCenter logCenter = this.fragment.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.json, logCenter, "FutureUploadCredentialsFragment", "HttpRequest fail");
        }
    }
}
