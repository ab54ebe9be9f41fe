/*
 * Handles the reply to a request for a verification code on behalf of ElectronicLoginFragment. It
 * dismisses the fragment's progress dialog first, then on Code "000" stays silent unless
 * AppConfig.testMode is on, in which case the server's Message is shown as an alert (2001, arg1
 * 2). Failures are logged with the request JSON and the raw reply and shown as 2001 with arg1 0.
 */
package app.electronic;

import android.os.Message;

import app.cert.AppConfig;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class GetVerifyCodeCallback implements HttpRequest.StringCallback {
    public GetVerifyCodeCallback(ElectronicLoginFragment fragment, String data) {
        this.loginFragment = fragment;
        this.requestData = data;
    }

    @Override
    public void onStringResult(long identifier, String strData) {
        String errorMessage = null;

        // Dismissed before parsing, so the dialog closes on every outcome, including null replies
        // and exceptions.
        if (loginFragment.progressDialog != null && loginFragment.progressDialog.isShowing()) {
            loginFragment.progressDialog.dismiss();
            loginFragment.progressDialog = null;
        }

        try {
            if (strData != null) {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(strData, Outputdata2.class);

                if (data != null) {
                    String code = data.Code;

                    if (code.equals("000")) {
                        loginFragment.logger.logInfo("ElectronicLoginFragment", "getVerifyCode", "---提取驗證碼 Success---");

                        // Outside test mode a successful reply produces no message at all.
                        if (AppConfig.testMode) {
                            String message = data.Message;

                            if (message != null) {
                                Message msg = loginFragment.messageHandler.obtainMessage(2001, 2, 0, message);
                                loginFragment.messageHandler.sendMessage(msg);
                            }
                        }
                    } else {
                        String errContent = data.Message;

                        // As in CheckVerifyCodeCallback, a failure code with a null Message, or a
                        // reply read as null, shows nothing.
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
            sb.append(requestData);
            sb.append(", strData :");
            sb.append(strData);

            loginFragment.logger.logError("ElectronicLoginFragment", "Route1 getVerifyCode failed", sb.toString());

            Message msg = loginFragment.messageHandler.obtainMessage(2001, 0, 0, errorMessage);
            loginFragment.messageHandler.sendMessage(msg);
        }
    }

    public final ElectronicLoginFragment loginFragment;
    public final String requestData;
}
