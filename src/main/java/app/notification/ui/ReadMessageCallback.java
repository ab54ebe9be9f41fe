/*
 * Logs the server's answer to a mark-as-read request for one message through the activity's
 * dataStore. The GUID is captured when the callback is built, so each log line names the message
 * this callback was created for. A Code of "000" is logged as info and any other code as an error.
 * A null response produces no log.
 */
package app.notification.ui;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;
import com.velrilio.capitalmobiwizard.notification.MessageOutputData;
import com.google.gson.Gson;

/**
 * StringCallback for marking a notification message as read on the server.
 */
public class ReadMessageCallback implements HttpRequest.StringCallback {

    private final DetailNavigationActivity activity;
    private final String msgGuid;

    public ReadMessageCallback(DetailNavigationActivity activity, String msgGuid) {
        this.activity = activity;
        this.msgGuid = msgGuid;
    }

    @Override
    public void onStringResult(long j, String str) {
        if (str != null) {
            // Gson parse errors are not caught in this method, so a malformed body throws out of
            // onStringResult.
            MessageOutputData msgOutput = new Gson().fromJson(str, MessageOutputData.class);
            if (msgOutput.Code.equals("000")) {
                activity.dataStore.logInfo("DetailNavigationActivity", "readMessage",
                        StringHelpers.newBuilderWith("已讀訊息").append(msgGuid).toString());
                return;
            }
            activity.dataStore.logError("DetailNavigationActivity", "readMessage",
                    StringHelpers.buildTwoStrings(
                            StringHelpers.newBuilderWith("已讀訊息"), msgGuid, "失敗"));
        }
    }
}
