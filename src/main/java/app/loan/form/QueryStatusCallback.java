/*
 * Handles the reply to a status query for LoanOnlineVisitFragment. It parses the body with Gson,
 * stores the parsed status on the fragment and reports back through the fragment's messageHandler.
 * Success posts 9001 with arg1 2, and a code other than "000" posts 9001 with arg1 0. A parse
 * error posts 2001 with arg1 0 and the raw response, and a null body posts 2001 with arg1 1. For
 * those last two cases, the error text and the request JSON are also logged through the fragment's
 * sessionInfo.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonForQueryStatus;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class QueryStatusCallback implements HttpRequest.StringCallback {
    /**
     * Read only by the failure log at the end.
     */
    public final String requestJson;
    public final LoanOnlineVisitFragment fragment;

    public QueryStatusCallback(LoanOnlineVisitFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long callStartTime, String response) {
        String errorMessage = null;
        if (response != null) {
            try {
                // 1. Parse outputData from server string
                Outputdata2 outputData = new Gson().fromJson(response, Outputdata2.class);

                // "000" is the only success code. A null result, which Gson returns for an empty
                // body, takes the failure branch with a fallback text instead of a server message.
                if (outputData != null && outputData.Code.equals("000")) {

                    fragment.sessionInfo.logInfo("LoanOnlineVistFragment", "Request result", "---\u67e5\u8a62\u958b\u6236\u72c0\u614b success---");
                    // 2. Store query result and notify success
                    Gson gson = new Gson();
                    // Drops the first and last characters of Message before parsing, so a
                    // 7-character Message yields its middle 5. A Message shorter than two
                    // characters makes substring throw, and that lands in the catch.
                    String temp = outputData.Message.substring(1, outputData.Message.length() - 1);
                    fragment.queryStatus = gson.fromJson(temp, LoanJsonForQueryStatus.class);
                    // The unstripped Message travels as obj, while the parsed copy is kept in
                    // fragment.queryStatus.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 2, 0, outputData.Message));

                } else {
                    // 2. Notify failure
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0, 0, outputData != null ? outputData.Message : "\u67e5\u8a62\u7533\u8fa6\u9032\u5ea6\u6d41\u7a0b\u5931\u6557\uff0c\u8acb\u7a0d\u5019\u518d\u8a66"));
                }
            } catch (Exception e) {
                // 2. Send exception error
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("\u67e5\u8a62\u958b\u6236\u72c0\u614b\u5931\u6557\uff1a"));

                // 3. Show exception message
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, response));
            }
        } else {
            // 2. Show exception message
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "\u67e5\u8a62\u7533\u8fa6\u9032\u5ea6\u6d41\u7a0b\u5931\u6557\uff0c\u8acb\u7a0d\u5019\u518d\u8a66"));

            // 3. Send exception error
            errorMessage = "\u67e5\u8a62\u7533\u8fa6\u9032\u5ea6\u6d41\u7a0b\u9023\u7dda\u5931\u6557\uff0c\u8acb\u7a0d\u5019\u518d\u8a66";
        }

        // Only the catch and the null-response paths set errorMessage, so successes and
        // server-reported failures are not logged here.
        if (errorMessage != null) {
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, fragment.sessionInfo, "LoanOnlineVistFragment", "HttpRequest fail");
        }
    }
}
