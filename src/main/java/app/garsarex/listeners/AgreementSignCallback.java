/*
 * Handles the server reply to the agreement signing request. A reply whose Code is "000" sets the
 * account type from boxes 4 and 5 and sends message 9001 to the fragment's handler. Any other
 * Code, a parse exception or a null reply builds an error text, logs it with params and sends
 * message 2001 with arg1 1.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * HttpRequest callback for the agreement signing request.
 */
public class AgreementSignCallback implements HttpRequest.StringCallback {
    public final AgreementSignFragment fragment;
    public final GarsaRexAccount account;
    /**
     * params is used only in the failure log.
     */
    public final String params;

    public AgreementSignCallback(AgreementSignFragment fragment, GarsaRexAccount account,
                                  String params) {
        this.fragment = fragment;
        this.account = account;
        this.params = params;
    }

    // HTTP request result
    @Override
    public void onStringResult(long requestId, String result) {
        String errorMsg;
        // A null result is treated as a connection failure.
        if (null != result) {
            try {
                Gson gson = new Gson();
                Outputdata2 postData = gson.fromJson(result, Outputdata2.class);
                // Gson returns null for empty input and leaves absent fields null; either way
                // Code.equals throws a NullPointerException, which the catch below reports as a
                // failure.
                if (postData.Code.equals("000")) {
                    fragment.logger.logInfo("AgreementSignFragment",
                            "Request result", "---同意書簽署 success---");
                    // Account type is 1 only when boxes 4 and 5 are both checked when the reply
                    // arrives, otherwise 0.
                    if (fragment.agreeCheck4.isChecked() && fragment.agreeCheck5.isChecked()) {
                        account.setAccountType(1);
                    } else {
                        account.setAccountType(0);
                    }
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                    // A null errorMsg skips the failure branch below.
                    errorMsg = null;
                } else {
                    errorMsg = "同意書簽署失敗：" + postData.Message;
                }
            } catch (Exception e) {
                errorMsg = StringHelpers.printStackTraceAndStart(e, "同意書簽署失敗：")
                        .append(e.getMessage())
                        .toString();
            }
        } else {
            errorMsg = "同意書簽署連線失敗，請稍候再試。";
        }
        if (null != errorMsg) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", params:"),
                    params, fragment.logger, "AgreementSignFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001,
                    1, 0, errorMsg));
        }
    }
}
