/*
 * Submits the SMS code the user typed so the server can check it against the account and session
 * token. The request has the same form as SendSmsCodeClickListener: a SendData with code "3"
 * posted as JSON to service URL index 6. The callback reports through owner.messageHandler with
 * what 2001, using arg1 0, 1 or 2 for input, failure and success.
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

public class VerifyShortTextClickListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public VerifyShortTextClickListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only an empty code field blocks the request. It posts a message with arg1 0 and sends
        // nothing.
        if (StringHelpers.textEquals(owner.shortTextEdit, "")) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "請輸入簡訊認證碼"));
        } else {
            String strURL = AppConfig.getInstance().getServiceUrl(6);
            final SendData sendData = new SendData();

            sendData.idno = SessionManager.getInstance().userAccount;
            sendData.goplusid = TrustSession.getInstance().token;
            sendData.code = "3";
            // Authentication carries the typed code. The phone number is not included in this
            // request.
            sendData.Authentication = owner.shortTextEdit.getText().toString();
            sendData.source = "android";

            CheckUserFragment.showProgress(owner, "簡訊認證中，請稍候");

            // The request is serialized with Gson directly instead of
            // StringHelpers.sendDataToJson. strJson is kept for the failure log.
            String strJson = new Gson().toJson(sendData);
            HttpRequest httpRequest = StringHelpers.createItemAfterCall(owner.logger, "CheckUserFragment", "mBtnVerifyShortText.OnClickListener", "---簡訊認證 Request---", "CheckUserFragment");
            httpRequest.setPostRequest(strURL, strJson);
            httpRequest.useBig5 = true;
            httpRequest.stringCallback = new HttpRequest.StringCallback() {
                @Override
                public void onStringResult(long httpId, String result) {
                    String errorMessage;
                    try {
                        // A null result means the connection failed. A parse error or a missing
                        // Rcode is caught below and reported with the exception's message.
                        if (result != null) {
                            SendResult jsonResult = new Gson().fromJson(result, SendResult.class);
                            // On Rcode "000" the phone field is read when the response arrives and
                            // stored as tradeNote, and phoneVerified is set. Any other code reports
                            // Meg.
                            if (jsonResult.Rcode.equals("000")) {
                                owner.logger.logInfo("CheckUserFragment", "Request result", "---簡訊認證 success---");
                                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 2, 0, "簡訊認證成功"));
                                TrustSession.getInstance().tradeNote = owner.phoneNumberEdit.getText().toString();
                                owner.phoneVerified = true;
                                errorMessage = null;
                            } else {
                                errorMessage = "簡訊認證失敗：" + jsonResult.Meg;
                            }
                        } else {
                            errorMessage = "簡訊認證連線失敗，請稍候再試。";
                        }
                    } catch (Exception e) {
                        errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("簡訊認證失敗："));
                    }

                    // Failures log the error and the request JSON, then post the message with arg1
                    // 1. Success posts only the arg1 2 message above.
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
