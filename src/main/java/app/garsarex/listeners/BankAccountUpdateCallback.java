/*
 * Handles the server's reply to a bank-account update request for SettlementBankFragment, posting
 * either message 9004 or message 2001 to that fragment's handler. A null reply, a reply whose Code
 * is not "000", and an exception while parsing all take the same failure path. That path logs the
 * error together with the original request parameters.
 */
package app.garsarex.listeners;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class BankAccountUpdateCallback implements HttpRequest.StringCallback {
    public final SettlementBankFragment fragment;
    /**
     * Request body kept only so that a failure can be logged with the parameters that produced it.
     */
    public final String requestParams;

    public BankAccountUpdateCallback(SettlementBankFragment settlementBankFragment, String str) {
        this.fragment = settlementBankFragment;
        this.requestParams = str;
    }

    @Override // app.http.HttpRequest.StringCallback
    public void onStringResult(long j, String str) {
        String errorMessage;
        // A null body counts as a connection failure and gets its own message, with no parse
        // attempt.
        if (str != null) {
            try {
                Outputdata2 outputdata2 = new Gson().fromJson(str, Outputdata2.class);
                if (outputdata2.Code.equals("000")) {
                    this.fragment.logger.logInfo("SettlementBankFragment", "Request result", "---更新銀行帳號 success---");
                    Handler handler = this.fragment.handler;
                    handler.sendMessage(handler.obtainMessage(9004));
                    // Leaving errorMessage null on success is what skips the failure block below.
                    errorMessage = null;
                } else {
                    errorMessage = "更新銀行帳號失敗：" + outputdata2.Message;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "更新銀行帳號失敗："));
            }
        } else {
            errorMessage = "更新銀行帳號連線失敗，請稍候再試。";
        }
        if (errorMessage != null) {
            LogCenter logCenter = this.fragment.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", params:"), this.requestParams, logCenter, "SettlementBankFragment", "HttpRequest fail");
            Handler handler = this.fragment.handler;
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
