/*
 * Handles the first step of an online-account login. Rcode "000" with Meg "Y" passes the fragment
 * and account to LoginContentFragment.checkNewCustPassword. A "000" with any other Meg is reported
 * as a failure saying the user has no online account-opening password. Other codes, null bodies
 * and parse errors follow the same error path as the other login callbacks.
 */
package app.login.ui;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class TrustLoginCallback implements HttpRequest.StringCallback {

    public final LoginContentFragment fragment;
    /**
     * The account is not sent from here; it is only forwarded to checkNewCustPassword.
     */
    public final String account;
    public final String requestInfo;

    public TrustLoginCallback(LoginContentFragment fragment, String account, String requestInfo) {

        this.fragment = fragment;
        this.account = account;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long id, String result) {
        String errorMessage = null;


        if (result != null) {
            try {
                Gson gson = new Gson();
                SendResult rc_sendresult =
                        gson.fromJson(result,
                                SendResult.class);
                if (rc_sendresult.Rcode.equals("000")) {
                    // The success line is logged even when Meg is not "Y" and the login then
                    // fails.
                    fragment.logger.logInfo("LoginContentFragment", "Request result", "---登入 success---");

                    // A null Meg throws here and is reported through the catch.
                    if (rc_sendresult.Meg.equals("Y")) {
                        LoginContentFragment.checkNewCustPassword(fragment, account);
                    } else {
                        errorMessage = "登入失敗：您沒有線上開戶密碼喔！";
                    }
                } else {
                    errorMessage = "登入失敗：" + rc_sendresult.Meg;
                }
            } catch (Exception e) {
                StringBuilder stackTrace = StringHelpers.printStackTraceAndStart(e, "登入失敗：");
                errorMessage = StringHelpers.appendExceptionMessage(e, stackTrace);
            }
        } else {
            errorMessage = "登入連線失敗，請稍候再試。";
        }

        if (errorMessage != null) {
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                    requestInfo, fragment.logger, "LoginContentFragment", "HttpRequest fail");

            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001,
                    1,
                    0,
                    errorMessage
            ));
        }
    }


}
