/*
 * Handles the response to the online-ID query sent from ElectronicIdentifyFragment. If Code is
 * "000", it posts message 9002 when Message is non-empty, or otherwise message 9001 with the
 * Integer 1 as its obj. Any other code, a null body or a parsing exception becomes an error text:
 * either the server Message or a fixed connection-failure text. That text is logged with the
 * request JSON and raw body, then posted as message 2001.
 */
package app.electronic;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class QueryOnlineIdCallback implements HttpRequest.StringCallback {
    public final ElectronicIdentifyFragment fragment;
    public final String requestJson;

    public QueryOnlineIdCallback(ElectronicIdentifyFragment fragment, String json) {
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
                    fragment.apiService.logInfo("ElectronicIdentifyFragment", "queryOnlineID result", "---queryOnlineID success---");
                    // Both null and "" count as an empty Message and take the 9001 branch.
                    if (data.Message != null && !data.Message.isEmpty()) {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
                    } else {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 1));
                    }
                } else {
                    error = data.Message;
                    // A failure code without a Message still produces a user-facing text, so
                    // message 2001 is always posted on this path.
                    if (error == null) {
                        error = "登入連線失敗，請稍後再試";
                    }
                }
            } catch (Exception e) {
                // An empty body parses to null, and then reading Code throws, so it ends up here
                // as well.
                error = e.getMessage();
            }
        } else {
            error = "登入連線失敗，請稍後再試";
        }
        if (error != null) {
            LogCenter logCenter = fragment.apiService;
            String message = StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestJson, ", strData", strData);
            logCenter.logError("ElectronicIdentifyFragment", "queryOnlineID failed", message);
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, error));
        }
    }
}
