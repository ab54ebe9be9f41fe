/*
 * Handles the gateway reply to the application-status query for LoanOpenActivity. On Code "000" it
 * parses Message as an integer into LoanSession.currentStep, zeroes every stepAmounts slot and
 * posts 9002 with arg1 1; any other code posts 9002 with arg1 0 and the server's Message. An
 * exception, including a non-numeric Message, posts 2001 with the raw reply, and a null reply
 * posts 2001 with arg1 1; both are logged with the request JSON.
 */
package app.loan.form;

import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.LoanSession;

public class LoanOpenQueryStatusCallback implements HttpRequest.StringCallback {
    public final LoanOpenActivity activity;
    public final String requestJson;

    public LoanOpenQueryStatusCallback(LoanOpenActivity activity, String requestJson) {
        this.activity = activity;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long connectionId, String jsonResult) {
        String exceptionErrorMessage = null;

        if (jsonResult != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 responseData = gson.fromJson(jsonResult, Outputdata2.class);

                if (responseData != null && responseData.Code.equals("000")) {
                    activity.dataCache.logInfo("LoanOpenActivity", "Request result", "---查詢狀態 success---");

                    //申辦進度步驟取得
                    int currentProgress = Integer.valueOf(responseData.Message);
                    LoanSession.getInstance().currentStep = currentProgress;

                    //各步驟進度歸零
                    LoanSession session = LoanSession.getInstance();
                    // Clears every slot, including slot 6, which LoanOnlineVisitFragment sets to 1
                    // when its query succeeds.
                    for (int i = 0; i < session.stepAmounts.length; i++) {
                        session.stepAmounts[i] = 0;
                    }

                    Handler handler = activity.messageHandler;
                    // msg.obj carries the original Message string, not the parsed integer.
                    handler.sendMessage(handler.obtainMessage(9002, 1, 0, responseData.Message)); //更新資料

                } else {
                    Handler handler = activity.messageHandler;
                    handler.sendMessage(handler.obtainMessage(9002, 0, 0, responseData != null ? responseData.Message : "查詢狀態失敗，請稍候再試。")); //伺服器連線失敗
                }
            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("取得狀態失敗：");
                sb.append(ex.getMessage());
                exceptionErrorMessage = sb.toString();

                Handler handler = activity.messageHandler;
                // As in the online-ID callback, the user sees the raw reply while the exception
                // text goes only to the log.
                handler.sendMessage(handler.obtainMessage(2001, 0, 0, jsonResult)); //有例外發生
            }
        } else {
            Handler handler = activity.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, "查詢狀態失敗，請稍候再試。")); //伺服器關閉

            exceptionErrorMessage = "取得狀態連線失敗，請稍候再試。";
        }


        if (exceptionErrorMessage != null) {
            activity.dataCache.logInfo("LoanOpenActivity",
                    "HttpRequest fail",
                    new StringBuilder().append("error message:").append(exceptionErrorMessage).append(", json:").append(requestJson).toString());
        }
    }
}
