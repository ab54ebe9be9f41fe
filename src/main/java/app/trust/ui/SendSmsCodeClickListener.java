/*
 * Asks the server to send an SMS verification code to the phone number the user entered. The input
 * is checked first. A SendData request is then built from the session's account and token and
 * posted as JSON on an HttpRequest. The callback turns the reply into messages on
 * owner.messageHandler, all with what 2001: arg1 0 for input problems, 1 for failures and 2 for
 * success.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class SendSmsCodeClickListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public SendSmsCodeClickListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, phone number first and then the TrustSession token, which the
        // basic-data check is expected to supply. Each failed check posts one message and sends
        // nothing.
        if (StringHelpers.textEquals(owner.phoneNumberEdit, "")) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "請輸入手機號碼"));
        } else if (TrustSession.getInstance().token == null || TrustSession.getInstance().token.equals("")) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "尚未取得基本資料ID，請確認基本資料檢查已完成"));
        } else {
            CheckUserFragment.showProgress(owner, "簡訊發送中，請稍後");

            // Service URL index 5 is this send step, and VerifyShortTextClickListener uses 6. Both
            // requests send code "3", source "android" and the same idno and goplusid fields.
            String strURL = AppConfig.getInstance().getServiceUrl(5);
            final SendData sendData = new SendData();
            sendData.idno = SessionManager.getInstance().userAccount;
            sendData.goplusid = TrustSession.getInstance().token;
            sendData.source = "android";
            sendData.code = "3";
            sendData.mobile = owner.phoneNumberEdit.getText().toString();
            // strJson is captured by the callback so that a failure log can include the exact
            // request body.
            String strJson = StringHelpers.sendDataToJson(sendData);
            HttpRequest httpRequest = StringHelpers.createItemAfterCall(owner.logger, "CheckUserFragment", "mBtnSendShortText.OnClickListener", "---驗證碼發送 Request---", "CheckUserFragment");
            httpRequest.setPostRequest(strURL, strJson);
            httpRequest.useBig5 = true;
            httpRequest.stringCallback = new HttpRequest.StringCallback() {
                @Override
                public void onStringResult(long httpId, String result) {
                    String errorMessage;
                    try {
                        // A null result counts as a connection failure. Rcode "000" is success,
                        // and any other code reports the server's Meg. A parse error, or a reply
                        // without Rcode, is caught below and reported with the exception message.
                        if (result != null) {
                            SendResult jsonResult = new Gson().fromJson(result, SendResult.class);
                            if (jsonResult.Rcode.equals("000")) {
                                owner.logger.logInfo("CheckUserFragment", "Request result", "---驗證碼發送 success---");
                                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 2, 0, "驗證碼發送成功!"));
                                if (AppConfig.getInstance().testMode)
                                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 2, 0, jsonResult.Meg));
                                errorMessage = null;
                            } else {
                                errorMessage = "驗證碼發送失敗：" + jsonResult.Meg;
                            }
                        } else {
                            errorMessage = "驗證碼發送連線失敗，請稍候再試。";
                        }
                    } catch (Exception e) {
                        errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("驗證碼發送失敗："));
                    }
                    // Only failures reach this point. The error and the request JSON are logged,
                    // then the message is posted with arg1 1.
                    if (errorMessage != null) {
                        StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), strJson, owner.logger, "CheckUserFragment", "HttpRequest fail");
                        owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0, errorMessage));
                    }
                }
            };
            httpRequest.start();
        }
    }
}
