/*
 * Handles the reply to the account query in two stages. The outer JSON is an Outputdata2, and only
 * Code "000" counts as success. On success its Message string is parsed again as EddaBindData. A
 * null reply, any other code, or any exception leaves an error text, which is logged and shown
 * through the fragment's handler.
 */
package app.edda.agreement;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;
import com.google.gson.Gson;

/**
 * 取得「轉帳帳戶資料」後的回覆
 */
public class EddaBindCallback implements HttpRequest.StringCallback {
    public final EddaBindAccountFragment fragment;

    public EddaBindCallback(EddaBindAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStringResult(long result, String retMsg) {
        String errorMessage = null;

        // A null retMsg is how a failed connection reaches this callback; it gets its own message.
        if (retMsg != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata2 = gson.fromJson(retMsg, Outputdata2.class);

                // Code "000" is the only success value; a null Code throws and ends up in the
                // catch below.
                if (!outputdata2.Code.equals("000")) {
                    errorMessage = "取得載具資料失敗：" + outputdata2.Message;
                } else {
                    fragment.logger.logInfo("EddaBindAccountFragment", "Request result", "---eDDA取得載具資料 success---");
                    // Message carries a second JSON document on success, so the reply is decoded
                    // twice.
                    fragment.bindData = gson.fromJson(outputdata2.Message, EddaBindData.class);

                    // BankUnit is cut to its first three characters, so a value such as "0081234"
                    // becomes "008"; a null BankUnit throws and is handled in the catch.
                    if (fragment.bindData.BankUnit.length() > 3) {
                        fragment.bindData.BankUnit = fragment.bindData.BankUnit.substring(0, 3);
                    }

                    // 將「轉帳帳戶資料」更新到頁面上
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                }
            } catch (Exception ex) {
                // The stack trace is printed, and the exception's own message is appended after
                // this prefix.
                String msg = "取得載具資料失敗：";
                errorMessage = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, msg));
            }
        } else {
            // No parse is attempted here; the only response is this fixed retry message.
            errorMessage = "取得載具資料連線失敗，請稍候再試。";
        }

        if(errorMessage != null) {
            fragment.logger.logError("EddaBindAccountFragment", "HttpRequest fail", "error message:" + errorMessage);
            // arg1 is 1 and arg2 is 0; the handler passes arg1 and the text on to the alert
            // dialog.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
