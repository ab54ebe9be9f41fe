/*
 * Handles the reply to the opening status update for SettlementBankFragment. A "000" code sets
 * onlineAccount's open status to 6 with status message "openAccount" and posts 9003. Other codes,
 * null replies and exceptions are logged with the request parameters and posted as 2001 with arg1
 * 1.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class SettlementStatusCallback implements HttpRequest.StringCallback {
    public final SettlementBankFragment fragment;
    public final String requestParams;

    public SettlementStatusCallback(
            final SettlementBankFragment fragment,
            final String requestParams) {
        this.fragment = fragment;
        this.requestParams = requestParams;
    }

    @Override
    public void onStringResult(final long taskId, final String json) {
        String errMsg = null;

        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(json, Outputdata2.class);
                if (outputdata.Code.equals("000")) {
                    fragment.logger.logInfo(
                            "SettlementBankFragment",
                            "Request result",
                            "---開戶狀態更新 success---");

                    // On success the reply's Message is not read; both status values are fixed
                    // here, not taken from the server.
                    fragment.onlineAccount.SetOpenStatus(6);
                    fragment.onlineAccount.SetOpenStatusMsg("openAccount");

                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9003));
                } else { // fail
                    errMsg = "開戶狀態更新失敗：" + outputdata.Message;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "開戶狀態更新失敗："));
            }
        } else {
            errMsg = "開戶狀態更新連線失敗，請稍候再試。";
        }

        // errMsg is null only after the success branch, so a reply ends in either 9003 or 2001.
        if (errMsg != null) {
            fragment.logger.logError(
                    "SettlementBankFragment",
                    "HttpRequest fail",
                    new StringBuilder()
                            .append("error message:").append(errMsg)
                            .append(", params:").append(requestParams).toString());

            Message msg = fragment.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            fragment.handler.sendMessage(msg);
        }
    }
}
