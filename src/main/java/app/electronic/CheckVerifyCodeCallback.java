/*
 * Handles the reply to a verification-code check for ElectronicLoginFragment, reporting through
 * its messageHandler. On Code "000" with a non-null Message it queues a success alert (2001, arg1
 * 2), sets changePwMode and queues 9006. Errors are logged together with the request JSON and the
 * raw reply and shown as 2001 with arg1 0. Unlike GetVerifyCodeCallback, it leaves the progress
 * dialog alone.
 */
package app.electronic;

import android.os.Message;

import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class CheckVerifyCodeCallback implements HttpRequest.StringCallback {
    public CheckVerifyCodeCallback(ElectronicLoginFragment fragment, String data) {
        this.loginFragment = fragment;
        this.requestData = data;
    }

    @Override
    public void onStringResult(long identifier, String strData) {
        String errorMessage = null;

        try {
            if (strData != null) {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(strData, Outputdata2.class);

                if (data != null) {
                    String code = data.Code;

                    if (code.equals("000")) {
                        loginFragment.logger.logInfo("ElectronicLoginFragment", "CheckVerifyCode", "---檢核驗證碼 Success---");

                        // A "000" reply with a null Message does nothing: no success step and no
                        // error.
                        if (data.Message != null) {
                            Message msg = loginFragment.messageHandler.obtainMessage(2001, 2, 0, "驗證成功");
                            loginFragment.messageHandler.sendMessage(msg);

                            // changePwMode is set before 9006 is queued, so it is already true
                            // when the handler processes 9006.
                            loginFragment.changePwMode = true;
                            msg = loginFragment.messageHandler.obtainMessage(9006);
                            loginFragment.messageHandler.sendMessage(msg);
                        }
                    } else {
                        String errContent = data.Message;

                        // A failure code with a null Message, or a reply that Gson reads as null
                        // (such as an empty string), leaves errorMessage null, so nothing is
                        // shown.
                        if (errContent != null) {
                            errorMessage = errContent;
                        }
                    }
                }
            } else {
                errorMessage = "連線失敗，請稍後再試";
            }
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
        }

        if (errorMessage != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("error message:");
            sb.append(errorMessage);
            sb.append(", json:");
            // The request JSON and the raw reply go into the log, and only the error text into the
            // alert.
            sb.append(requestData);
            sb.append(", strData :");
            sb.append(strData);

            loginFragment.logger.logError("ElectronicLoginFragment", "Route1 CheckVerifyCode failed", sb.toString());

            Message msg = loginFragment.messageHandler.obtainMessage(2001, 0, 0, errorMessage);
            loginFragment.messageHandler.sendMessage(msg);
        }
    }

    public final ElectronicLoginFragment loginFragment;
    public final String requestData;
}
