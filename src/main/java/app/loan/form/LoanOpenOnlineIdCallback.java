/*
 * Handles the gateway reply to the online-ID lookup for LoanOpenActivity. The JSON is parsed with
 * Gson as Outputdata2; Code "000" stores Message as the shared LoanSession.loanId and posts 9001
 * with arg1 1, while any other code posts 9001 with arg1 0. A parse or field exception posts 2001
 * with the raw reply, and a null reply posts 2001 with arg1 1; these two cases are also logged
 * with the request JSON through activity.dataCache.
 */
package app.loan.form;

import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.LoanSession;

public class LoanOpenOnlineIdCallback implements HttpRequest.StringCallback {
    public final LoanOpenActivity activity;
    /**
     * Kept only for the failure log entry, so a failed reply can be matched with what was sent.
     */
    public final String requestJson;

    public LoanOpenOnlineIdCallback(LoanOpenActivity activity, String requestJson) {
        this.activity = activity;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long connectionId, String jsonResult) {
        String exceptionErrorMessage = null;


        // A null result is logged and reported as 2001 with arg1 1.
        if (jsonResult != null) {
            try {
                Gson gson = new Gson();
                // Gson returns null for an empty body, which takes the else branch with the fixed
                // fallback text.
                Outputdata2 responseData = gson.fromJson(jsonResult, Outputdata2.class);


                // Success requires Code "000". A null Code throws inside the try and is reported as
                // 2001 with the raw JSON.
                if (responseData != null && responseData.Code.equals("000")) {
                    activity.dataCache.logInfo("LoanOpenActivity", "Request result", "---查詢OnlineID success---");

                    // Stored in the shared LoanSession, where LoanOnlineVisitFragment.loadData
                    // later reads it as onlineid, and also sent as msg.obj.
                    String loanId = LoanSession.getInstance().loanId = responseData.Message;

                    Handler handler = activity.messageHandler;
                    handler.sendMessage(handler.obtainMessage(9001, 1, 0, loanId)); //更新資料

                } else {
                    Handler handler = activity.messageHandler;
                    // A reply whose Code is not "000" shows the server's own Message; only a null
                    // parse result uses the fixed text.
                    handler.sendMessage(handler.obtainMessage(9001, 0, 0, responseData != null ? responseData.Message : "查詢OnlineID失敗，請稍候再試。")); //伺服器連線失敗

                }
            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("查詢OnlineID失敗：");
                sb.append(ex.getMessage());
                exceptionErrorMessage = sb.toString();

                Handler handler = activity.messageHandler;
                // Sends the raw reply rather than the exception text; the exception text goes only
                // to the log below.
                handler.sendMessage(handler.obtainMessage(2001, 0, 0, jsonResult)); //有例外發生
            }
        } else {
            Handler handler = activity.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, "查詢OnlineID失敗，請稍候再試。")); //伺服器關閉

            exceptionErrorMessage = "查詢OnlineID連線失敗，請稍候再試。";
        }


        // A log entry is written when an exception was caught or no reply came.
        if (exceptionErrorMessage != null) {
            activity.dataCache.logInfo("LoanOpenActivity",
                    "HttpRequest fail",
                    new StringBuilder().append("error message:").append(exceptionErrorMessage).append(", json:").append(requestJson).toString());
        }
    }
}
