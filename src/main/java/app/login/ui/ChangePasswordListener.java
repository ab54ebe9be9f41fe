/*
 * Handles the change-password button on the login screen: it checks the new password input, then
 * sends a password-change request whose shape and endpoint depend on fragment.loginType. Input
 * errors and results are reported by posting message 2001 with a text payload to
 * fragment.messageHandler: arg1 0 for input errors, 1 for request failures and 2 for the success
 * notice. For loginType 1 the request is built and its response handled inline, with a progress
 * dialog shown and later dismissed. For loginType 3 the response goes to PasswordChangeCallback.
 */
package app.login.ui;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import app.util.CommonUtils;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.google.gson.Gson;

public class ChangePasswordListener implements View.OnClickListener {

    public final LoginContentFragment fragment;

    public ChangePasswordListener(LoginContentFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // When pendingFlag is false the password-strength warning is posted and nothing is sent;
        // the match check below runs only after this one passes.
        if (!fragment.pendingFlag) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001,
                    0,
                    0,
                    "密碼強度不足，請輸入『英數字』八碼以上"
            ));
        } else if (!fragment.newPwEdit.getText().toString().equals(fragment.reNewPwEdit.getText().toString())) {
            // Reached when the new password and its re-entry differ by exact string comparison, so
            // case and spaces count: "abc12345" and "abc12345 " fail.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001,
                    0,
                    0,
                    "確認密碼與原密碼不符合"
            ));
        } else {
            // Only loginType 1 and 3 send anything; any other value passes both checks and then
            // does nothing.
            if (fragment.loginType == 1) {
                // The dialog is skipped when the activity is finishing, and the callback
                // null-checks progressDialog before dismissing it.
                if (!fragment.getActivity().isFinishing()) {
                    fragment.progressDialog = ProgressDialog.show(
                            fragment.getActivity(),
                            "",
                            "密碼變更中，請稍候");
                }

                // The gateway URL and the Program path are both looked up with the same index, 15.
                String sendUrl = fragment.settings.getGatewayUrl(15);
                EddaInputData inputData = new EddaInputData();
                inputData.Program = fragment.settings.getEddaPath(15);
                // A saved open ID is trimmed and upper-cased the same way as the typed ID field,
                // so " a123 " becomes "A123" either way.
                if (fragment.hasSavedId) {
                    inputData.IDNO = fragment.settings.getOpenId().trim().toUpperCase();
                } else {
                    inputData.IDNO = StringHelpers.getUpperTrimmedText(fragment.userIdEdit);
                }
                // Only the md5 of the new password is sent; the current password is not part of
                // this request.
                inputData.Password = CommonUtils.md5(fragment.newPwEdit.getText().toString());
                // HashKey is the session value that OnlineLoginCallback stores from the login
                // response's datas field.
                inputData.HashKey = SessionManager.getInstance().extraInfo;
                // A null pendingText is sent as an empty Mobile string.
                inputData.Mobile = fragment.pendingText != null ? fragment.pendingText : "";
                inputData.ClientIP = fragment.settings.getLocalIp();

                // The body must be serialized here, before the two credential fields are cleared
                // below, or the gateway would receive them as null.
                String requestJson = StringHelpers.eddaDataToJson(inputData);
                // the error log gets the request without the credentials
                inputData.Password = null;
                inputData.HashKey = null;
                String logParams = StringHelpers.eddaDataToJson(inputData);
                HttpRequest sendRequest = StringHelpers.createItemAfterCall(fragment.logger, "LoginContentFragment", "mBtnChangePW.OnClickListener",
                        "---密碼變更 Request---", "LoginContentFragment");
                sendRequest.setPostRequest(sendUrl, requestJson);
                // A null result is treated as a connection failure; any other body is parsed as
                // Outputdata2.
                sendRequest.stringCallback = new HttpRequest.StringCallback() {

                    @Override
                    public void onStringResult(long id, String result) {
                        String errorMessage = null;

                        // The dialog is dismissed and the field cleared first, on every outcome.
                        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }
                        if (result != null) {
                            try {
                                Gson gson = new Gson();
                                Outputdata2 outputData =
                                        gson.fromJson(result,
                                                Outputdata2.class);
                                // "000" is the only success code; a body that Gson reads as null,
                                // or one without Code, throws here and is reported through the
                                // catch below.
                                if (outputData.Code.equals("000")) {
                                    fragment.logger.logInfo("LoginContentFragment", "Request result",
                                            "---密碼變更 success---");
                                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                                            2001,
                                            2,
                                            0,
                                            "密碼變更完成，請使用新密碼重新登入"
                                    ));
                                    // Message 9005 is posted after the success notice, in that
                                    // order, and carries no text.
                                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                                            9005,
                                            0,
                                            0
                                    ));
                                } else {
                                    // Any other code shows the server's Message after the failure
                                    // prefix.
                                    errorMessage = "密碼變更失敗：" + outputData.Message;
                                }
                            } catch (Exception e) {
                                StringBuilder stackTrace = StringHelpers.printStackTraceAndStart(e, "密碼變更失敗：");
                                errorMessage = StringHelpers.appendExceptionMessage(e, stackTrace);
                            }
                        } else {
                            errorMessage = "密碼變更連線失敗，請稍候再試。";
                        }

                        // Every failure path logs logParams, not requestJson, and then shows the
                        // error with arg1 1.
                        if (errorMessage != null) {
                            StringHelpers.appendAndSend(
                                    StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", params:"),
                                    logParams, fragment.logger, "LoginContentFragment", "HttpRequest fail");

                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                                    2001,
                                    1,
                                    0,
                                    errorMessage
                            ));
                        }
                    }
                };

                sendRequest.start();

            } else if (fragment.loginType == 3) {
                // This branch shows no progress dialog and uses a different request class with
                // lower-case field names.
                InputData inputData = new InputData();
                if (fragment.hasSavedId) {
                    inputData.idno = fragment.settings.getOpenId().trim().toUpperCase();
                } else {
                    inputData.idno = StringHelpers.getUpperTrimmedText(fragment.userIdEdit);
                }
                inputData.password = CommonUtils.md5(fragment.newPwEdit.getText().toString());
                // function is fixed to "2" for this request.
                inputData.function = "2";

                String requestJson = StringHelpers.inputDataToJson(inputData);
                String sendUrl = AppConfig.getInstance().getSubServiceUrl(1);
                HttpRequest sendRequest = StringHelpers.createItemAfterCall(fragment.logger, "LoginContentFragment", "addOnlinePW",
                        "---新增修改線上開戶密碼 Request---", "LoginContentFragment");
                // Within this file, useBig5 is set only for this endpoint.
                sendRequest.useBig5 = true;
                sendRequest.setPostRequest(sendUrl, requestJson);
                // Unlike the branch above, the full requestJson, including the hashed password, is
                // handed to the callback.
                sendRequest.stringCallback = new PasswordChangeCallback(fragment, requestJson);

                sendRequest.start();

            }
        }
    }


}
