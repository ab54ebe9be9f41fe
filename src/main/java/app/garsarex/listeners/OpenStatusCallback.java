/*
 * Handles the reply to the account open status update. Code "000" sets the shared account's open
 * status to 3 with its status message and sends message 9004 to the owner's handler. Any other
 * Code, an exception or a null reply logs the error text with params and sends message 2001 with
 * arg1 1.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * Open account status update result callback.
 */
public class OpenStatusCallback implements HttpRequest.StringCallback {
    public final AccountFormFragment owner;
    /**
     * params is used only in the failure log.
     */
    public final String params;

    public OpenStatusCallback(AccountFormFragment owner, String params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onStringResult(long requestId, String result) {
        String errorMsg;
        if (null != result) {
            try {
                Gson gson = new Gson();
                // Gson returns null for empty input and leaves an absent Code null; the
                // NullPointerException from Code.equals is caught and reported as a failure.
                Outputdata2 postData = gson.fromJson(result, Outputdata2.class);
                if (postData.Code.equals("000")) {
                    owner.logger.logInfo("PresonalProfileFragment",
                            "Request result", "---eDDA開戶狀態更新 success---");
                    GarsaRexAccount account = GarsaRexAccount.getInstance();
                    account.SetOpenStatus(3);
                    account.SetOpenStatusMsg("同意書簽署");
                    owner.handler.sendMessage(owner.handler.obtainMessage(9004));
                    // A null errorMsg skips the failure branch below.
                    errorMsg = null;
                } else {
                    errorMsg = "開戶狀態更新失敗：" + postData.Message;
                }
            } catch (Exception e) {
                errorMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "開戶狀態更新失敗："));
            }
        } else {
            // A null result is treated as a connection failure.
            errorMsg = "開戶狀態更新連線失敗，請稍候再試。";
        }
        if (null != errorMsg) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", params:"),
                    params, owner.logger, "PresonalProfileFragment", "HttpRequest fail");
            owner.handler.sendMessage(owner.handler.obtainMessage(2001,
                    1, 0, errorMsg));
        }
    }
}
