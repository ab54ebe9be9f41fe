/*
 * Handles the response to the upload request sent from ElectronicDataConfirmTabsFragment. The body
 * is parsed with Gson into Outputdata2, and a Code of "000" counts as success. On success the
 * returned Message is stored in the shared AppState.pendingData and message 9005 is posted to the
 * fragment's handler. Any other code forwards the server Message as message 9006. A null body or
 * any exception becomes an error text, which is logged with the request JSON and raw body and then
 * posted as message 2001.
 */
package app.electronic;

import app.cert.LogCenter;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class ConfirmDataCallback implements HttpRequest.StringCallback {
    public final ElectronicDataConfirmTabsFragment fragment;
    public final String requestJson;

    public ConfirmDataCallback(ElectronicDataConfirmTabsFragment fragment, String json) {
        this.fragment = fragment;
        this.requestJson = json;
    }

    @Override
    public void onStringResult(long id, String strData) {
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(strData, Outputdata2.class);
                if (data.Code.equals("000")) {
                    LogCenter logCenter = fragment.logger;
                    ElectronicDataConfirmTabsFragment current = ElectronicDataConfirmTabsFragment.instance;
                    logCenter.logInfo("ElectronicDataConfirmFragment", "UpdateCustData", "---上傳申請資料 Success---");
                    // Without a Message nothing is stored or posted, so a success with no payload
                    // reaches the fragment only as a log line.
                    if (data.Message != null) {
                        AppState.getInstance().pendingData = data.Message;
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(9005));
                    }
                } else {
                    // The server Message is passed as obj unchanged, even when it is null.
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9006, data.Message));
                }
            } catch (Exception e) {
                // An unparseable body, an empty body that Gson turns into null, or a missing Code
                // all throw here, and the exception text becomes the error.
                error = e.getMessage();
            }
        } else {
            error = "網路連線失敗，請稍後再試";
        }
        if (error != null) {
            LogCenter logCenter = fragment.logger;
            ElectronicDataConfirmTabsFragment current = ElectronicDataConfirmTabsFragment.instance;
            // The log line joins the error, the JSON that was sent and the raw response, so a
            // failure can be traced to its request.
            String message = StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestJson, ", strData :", strData);
            logCenter.logError("ElectronicDataConfirmFragment", "UpdateCustData", message);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, error));
        }
    }
}
