/*
 * Handles the server reply to an electronic-account progress query for a login fragment. A
 * successful reply carries a JSON array inside its Message string, and the Mobile value of the
 * first element is stored in the shared AppState before message 9006 is posted to the fragment's
 * handler. A null reply, a non-success code or a parse failure is logged with the request tag and
 * raw reply, and its error text is posted as message 2001.
 */
package app.electronic;

import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ProgressQueryCallback implements HttpRequest.StringCallback {
    public final ElectronicLoginFragment loginFragment;
    /**
     * Used only in the error log line, to show which request produced the failed reply.
     */
    public final String requestTag;

    public ProgressQueryCallback(ElectronicLoginFragment fragment, String data) {
        this.loginFragment = fragment;
        this.requestTag = data;
    }

    @Override
    public void onStringResult(long l, String str) {
        String errorMsg;
        if (str != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputData = gson.fromJson(str, Outputdata2.class);
                errorMsg = null;
                // Only code "000" counts as success; any other code goes to the error branch
                // below.
                if (outputData.Code.equals("000")) {
                    this.loginFragment.logger.logInfo("ElectronicLoginFragment", "requestProgress", "---查詢進度流程 Success---");
                    if (outputData.Message != null) {
                        // Message is itself a JSON array serialized as a string, so it is parsed a
                        // second time, and only its first element is read.
                        JsonElement parsed = new JsonParser().parse(outputData.Message);
                        JsonArray jsonArrayRoot = parsed.getAsJsonArray();
                        if (jsonArrayRoot.size() > 0) {
                            JsonElement first = jsonArrayRoot.get(0);
                            List<ElectronicStateListItem> list = new ArrayList<>();
                            list.add((ElectronicStateListItem) gson.fromJson(first, ElectronicStateListItem.class));
                            // Mobile is stored in AppState before message 9006 is sent, so the
                            // handler can read it.
                            AppState.getInstance().mobile = ((ElectronicStateListItem) list.get(0)).Mobile;
                            Handler handler = this.loginFragment.messageHandler;
                            handler.sendMessage(handler.obtainMessage(9006));
                            // A success reply with an empty array or a null Message returns
                            // without posting anything to the handler.
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (outputData.Message != null) {
                    errorMsg = outputData.Message;
                } else {
                    errorMsg = "網路連線失敗，請稍後再試";
                }
            } catch (Exception e) {
                // If the exception has no message, errorMsg stays null and the check below reports
                // nothing.
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = "網路連線失敗，請稍後再試";
        }
        if (errorMsg != null) {
            this.loginFragment.logger.logError("ElectronicLoginFragment", "requestProgress", StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:"), this.requestTag, ", strData :", str));
            // arg1 is 0, and obj carries the error text for the alert.
            this.loginFragment.messageHandler.sendMessage(this.loginFragment.messageHandler.obtainMessage(2001, 0, 0, errorMsg));
        }
    }
}
