/*
 * Handles the reply to the credit data update. Code "000" sets isIdValid and sends message 9003 to
 * the owner's handler. Any other Code, an exception or a null reply logs the error text with
 * params and sends message 2001 with arg1 1.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ContactInfoCallback implements HttpRequest.StringCallback {
    public final AccountFormFragment owner;
    public final String params;

    public ContactInfoCallback(AccountFormFragment owner, String params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onStringResult(long requestId, String result) {
        String errorMsg = null;
        // isEmailValid is set true before the result is examined, so it is also true after a
        // failure.
        owner.isEmailValid = true;
        if (null != result) {
            try {
                Gson gson = new Gson();
                Outputdata2 postData = gson.fromJson(result, Outputdata2.class);
                // Gson returns null for empty input and leaves an absent Code null; the resulting
                // NullPointerException is caught below and reported as a failure.
                if (postData.Code.equals("000")) {
                    owner.logger.logInfo("PresonalProfileFragment",
                            "Request result", "---徵信資料修改 success---");
                    // isIdValid changes only on success.
                    owner.isIdValid = true;
                    owner.handler.sendMessage(
                            owner.handler.obtainMessage(9003));
                } else {
                    errorMsg = "徵信資料修改失敗：" + postData.Message;
                }
            } catch (Exception e1) {
                errorMsg = StringHelpers.printStackTraceAndStart(e1, "徵信資料修改失敗：")
                        .append(e1.getMessage())
                        .toString();
            }
        } else {
            // A null result is treated as a connection failure.
            errorMsg = "徵信資料修改連線失敗，請稍候再試。";
        }
        // A null errorMsg means success, and the failure branch is skipped.
        if (null != errorMsg) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", params:"),
                    params, owner.logger, "PresonalProfileFragment", "HttpRequest fail");
            owner.handler.sendMessage(owner.handler.obtainMessage(2001,
                    1, 0, errorMsg));
        }
    }
}
