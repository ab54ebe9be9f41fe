/*
 * Handles the response to a request for a phone verification code. After dismissing any progress
 * dialog, Rcode "000" posts a sent-successfully notice with arg1 2. In AppConfig test mode it also
 * posts the server's Meg text as a second notice. Other codes, parse failures and a null body
 * become an error that is logged with the request info and shown with arg1 1.
 */
package app.login.ui;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class SmsCodeCallback implements HttpRequest.StringCallback {

    public final LoginContentFragment fragment;
    public final String requestInfo;

    public SmsCodeCallback(LoginContentFragment fragment, String requestInfo) {

        this.fragment = fragment;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long id, String result) {
        String errorMessage = null;

        // The dialog is cleared on every outcome, before the body is examined.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        if (result != null) {
            try {
                Gson gson = new Gson();
                SendResult rc_sendresult =
                        gson.fromJson(result,
                                SendResult.class);
                // "000" is the only success code; a missing Rcode throws and ends up as an error
                // through the catch.
                if (rc_sendresult.Rcode.equals("000")) {
                    fragment.logger.logInfo("LoginContentFragment", "Request result",
                            "---取得手機認證碼 success---");

                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                            2001,
                            2,
                            0,
                            "驗證碼發送成功！"
                    ));

                    // Outside test mode, the Meg returned on success is never shown.
                    if (AppConfig.getInstance().testMode) {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                                2001,
                                2,
                                0,
                                rc_sendresult.Meg
                        ));
                    }
                } else {
                    // The server's Meg follows the failure prefix, so a null Meg appears as the
                    // text "null".
                    errorMessage = "取得手機認證碼失敗：" + rc_sendresult.Meg;
                }
            } catch (Exception e) {
                StringBuilder stackTrace = StringHelpers.printStackTraceAndStart(e, "取得手機認證碼失敗：");
                errorMessage = StringHelpers.appendExceptionMessage(e, stackTrace);
            }
        } else {
            errorMessage = "取得手機認證碼連線失敗，請稍候再試。";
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
