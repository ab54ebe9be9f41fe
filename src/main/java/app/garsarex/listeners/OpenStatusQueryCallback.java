/*
 * Handles the reply to the opening status query for GarsaRexActivity. On "000" the Message is
 * parsed as an array of EddaQueryStatusResult, and each element sets the bind type and the account
 * type on the GarsaRexAccount singleton. Message 9006 is then posted. Null replies, other codes
 * and exceptions are logged with the request parameters and posted as 2001 with arg1 1.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaQueryStatusResult;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.google.gson.Gson;

public class OpenStatusQueryCallback implements HttpRequest.StringCallback {
    public final GarsaRexActivity activity;
    public final String requestParams;

    public OpenStatusQueryCallback(final GarsaRexActivity activity, final String requestParams) {
        this.activity = activity;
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
                    activity.logger.logInfo(
                            "GarsaRexActivity",
                            "Request result",
                            "---開戶流程狀態查詢 success---");

                    EddaQueryStatusResult[] eddaQueryStatusResults =
                            gson.fromJson(outputdata.Message, EddaQueryStatusResult[].class);
                    // Every element writes to the same singleton, so the last element's values
                    // remain. An empty array changes nothing but 9006 is still posted. A null
                    // Message makes Gson return null, and the loop then throws into the catch.
                    for (EddaQueryStatusResult eddaQueryStatusResult : eddaQueryStatusResults) {
                        GarsaRexAccount onlineAccount = GarsaRexAccount.getInstance();
                        onlineAccount.setBindType(eddaQueryStatusResult.Binding);
                        final String isIps = eddaQueryStatusResult.IsIPS;
                        // Only IsIPS equal to "Y" gives account type 1; null, "N" or a lowercase
                        // "y" give 0, since equals is case-sensitive.
                        if (isIps != null && isIps.equals("Y")) {
                            onlineAccount.setAccountType(1);
                        } else {
                            onlineAccount.setAccountType(0);
                        }
                    }
                    // 9006 carries no obj here. The results reach the UI only through
                    // GarsaRexAccount.
                    activity.handler.sendMessage(activity.handler.obtainMessage(9006));
                } else { // fail
                    errMsg = "開戶流程狀態查詢失敗：" + outputdata.Message;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "開戶流程狀態查詢失敗："));
            }
        } else {
            errMsg = "開戶流程狀態查詢連線失敗，請稍候再試。";
        }

        if (errMsg != null) {
            activity.logger.logError(
                    "GarsaRexActivity",
                    "HttpRequest fail",
                    new StringBuilder()
                            .append("error message:").append(errMsg)
                            .append(", json:").append(requestParams).toString());
            Message msg = activity.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            activity.handler.sendMessage(msg);
        }
    }
}
