/*
 * Handles the response to the online-account password login. It dismisses any progress dialog and
 * treats a null or empty body as a connection failure. On Code "000" it parses Message as an array
 * of EddaLoginResult, keeps the response's datas in the session, and records the user's ID,
 * password and online ID in GarsaRexAccount before posting message 9001. Every failure is logged
 * with the request info and shown through message 2001 with arg1 1.
 */
package app.login.ui;

import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaLoginResult;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.google.gson.Gson;

/**
 * 取得登入線上開戶密碼 回應
 */
public class OnlineLoginCallback implements HttpRequest.StringCallback {

    public final LoginContentFragment fragment;
    public final String requestInfo;

    public OnlineLoginCallback(LoginContentFragment fragment, String requestInfo) {

        this.fragment = fragment;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long id, String result) {
        String errorMessage = null;

        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        if (result != null && !result.equals("")) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputData =
                        gson.fromJson(result,
                                Outputdata2.class);
                // Because outputData is null-checked here, a body Gson reads as null becomes a
                // login failure with an empty server message, not an exception.
                if (outputData != null && outputData.Code.equals("000")) {
                    EddaLoginResult[] eddaLoginResults =
                            gson.fromJson(outputData.Message, EddaLoginResult[].class);
                    // ChangePasswordListener later sends this value as HashKey.
                    SessionManager.getInstance().extraInfo = outputData.datas;

                    // Each element overwrites the same singleton fields, so with several results
                    // the last OnlineID stays; an empty array sets nothing but still posts 9001.
                    for (EddaLoginResult eddaLoginResult : eddaLoginResults) {
                        String status = eddaLoginResult.Status;
                        String onlineId = eddaLoginResult.OnlineID;
                        fragment.logger.logInfo("LoginContentFragment", "Request result",
                                "---驗證證券新戶密碼 success---");

                        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
                        if (fragment.hasSavedId) {
                            garsaRexAccount.setOOID(fragment.settings.getOpenId().trim().toUpperCase());
                        } else {

                            garsaRexAccount.setOOID(fragment.userIdEdit.getText().toString().trim().toUpperCase());
                        }
                        // The password is stored as typed, not hashed.
                        garsaRexAccount.setOOPW(fragment.passwordEdit.getText().toString());
                        garsaRexAccount.setOnlineID(onlineId);
                    }

                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001));
                } else {
                    errorMessage = "登入失敗：" + (outputData != null ? outputData.Message : "");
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
                    StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", params:"),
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
