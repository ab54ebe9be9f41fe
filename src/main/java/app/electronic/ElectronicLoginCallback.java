/*
 * Parses the login check reply with Gson into Outputdata2 and reports back to the owning
 * ElectronicLoginFragment through its messageHandler, logging through its logger. On success the
 * reply's Message, when present, becomes the shared AppState token before message 9001 is sent.
 * Each failure path builds one error text, logs it together with the request json and sends 2001
 * carrying that text.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * Handles the login check response. Code "000" stores the returned message and signals
 * success (9001); any other code, a parse error or a missing response is logged and
 * reported as an error (2001).
 */
public class ElectronicLoginCallback implements HttpRequest.StringCallback {
    public final ElectronicLoginFragment fragment;
    /**
     * Request body, kept here only so that failure logs can show what was sent.
     */
    public final String json;

    public ElectronicLoginCallback(ElectronicLoginFragment fragment, String json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onStringResult(long requestID, String antiqueResponse) {
        String errMsg = null;

        if (antiqueResponse != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outdata = gson.fromJson(antiqueResponse, Outputdata2.class);
                if (outdata.Code.equals("000")) {
                    fragment.logger.logInfo("ElectronicLoginFragment", "CheckPassword result", "---登入 success---");
                    if (outdata.Message != null) {
                        // Message is known to be non-null here, so this branch runs only for an
                        // empty message, which is stored as it is; any non-empty message goes to
                        // the else branch.
                        if (!((outdata.Message != null) && outdata.Message.isEmpty() != true)) {
                            AppState.getInstance().token = outdata.Message;
                        } else {
                            // strip curly braces from the returned message
                            if (outdata.Message.contains("{")) {
                                // e.g. a message "{abc}" becomes the token "abc"; braces are
                                // removed anywhere in the text, not only at the ends.
                                outdata.Message = outdata.Message.replace("{", "");
                                outdata.Message = outdata.Message.replace("}", "");
                            }
                            AppState.getInstance().token = outdata.Message;
                        }
                    }
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0));
                } else {
                    // A code other than "000" reports the server's message, or the code itself
                    // when no message came back.
                    errMsg = outdata.Message;
                    if (errMsg == null) {
                        errMsg = "error code: " + outdata.Code;
                    }
                }
            } catch (Exception e) {
                // Parse failures end here, e.g. a reply with no Code field makes the equals call
                // throw, and the exception's message becomes the error text.
                errMsg = e.getMessage();
            }
            if (errMsg != null) {
                StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errMsg, ", json:"),
                        json, this.fragment.logger, "ElectronicLoginFragment", "Route2 Login in failed");
                // Message 2001 carries the error text as its object, with both arg values 0.
                this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(2001, 0, 0, errMsg));
            }
        } else {
            // A null response means no reply arrived, so a fixed connection-failure text is used
            // instead of a server message.
            errMsg = "登入連線失敗，請稍後再試";
            if (errMsg != null) {
                StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errMsg, ", json:"),
                        json, this.fragment.logger, "ElectronicLoginFragment", "Route2 Login in failed");
                this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(2001, 0, 0, errMsg));
            }
        }
    }
}
