/*
 * Handles the HTTP reply to a token request made for ElectronicIdentifyFragment. On code "000" it
 * stores the returned Message as the app-wide token and posts message 9001 to the fragment's
 * handler. Other outcomes set an error string, which is logged with the request JSON and the raw
 * reply, then posted as message 2001.
 */
package app.electronic;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class ElectronicIdentifyRequestTokenCallback implements HttpRequest.StringCallback {
    public final ElectronicIdentifyFragment fragment;
    /**
     * The request body as sent, kept so that a failure can be logged next to the reply.
     */
    public final String requestJson;

    public ElectronicIdentifyRequestTokenCallback(ElectronicIdentifyFragment fragment, String json) {
        this.fragment = fragment;
        this.requestJson = json;
    }

    @Override
    public void onStringResult(long id, String strData) {
        // Stays null on success; any branch that sets it triggers the logging and the 2001 message
        // at the end.
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(strData, Outputdata2.class);
                if (data != null) {
                    if (data.Code.equals("000")) {
                        fragment.apiService.logInfo("ElectronicIdentifyFragment", "requestToken", "---取得Token Success---");
                        if (data.Message != null) {
                            // A null Message skips this, so an earlier token stays in AppState
                            // while success is still reported.
                            AppState.getInstance().token = data.Message;
                        }
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0));
                    } else {
                        error = data.Message;
                        if (error == null) {
                            error = "取得Token失敗";
                        }
                    }
                } else {
                    error = "取得Token失敗";
                }
            } catch (Exception e) {
                // Parse errors and a null Code, which throws at the equals call, both end up here.
                error = e.getMessage();
            }
        } else {
            error = "連線失敗，請稍後再試";
        }
        if (error != null) {
            LogCenter logCenter = fragment.apiService;
            // The labels and values are passed in log order: the error, then the request JSON,
            // then the raw reply.
            String message = StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), requestJson, ", strData", strData);
            logCenter.logError("ElectronicIdentifyFragment", "Route1 requestToken failed", message);
            Handler handler = fragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 0, 0, error));
        }
    }
}
