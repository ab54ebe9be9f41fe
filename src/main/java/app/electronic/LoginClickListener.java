package app.electronic;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

/**
 * Login button handler for ElectronicLoginFragment. It checks the ID and password, sets up
 * logging, shows or reuses the progress dialog, and then sends one of two requests depending on
 * AppState loginStep. At step 0 it sends a password-platform check whose reply goes to
 * PasswordCheckCallback. At any other step it sends a login to the gateway URL whose reply goes to
 * ElectronicLoginCallback. queryProgressMode is cleared, the reverse of the forgot-password
 * listener, so the shared fragment state marks a login in progress.
 */
public class LoginClickListener implements View.OnClickListener {

    public final ElectronicLoginFragment owner;

    public LoginClickListener(ElectronicLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        Handler loginMessageHandler;
        Message message;

        // An invalid or blank ID, or a blank password, posts one combined message 2001 and stops
        // before any dialog or request is started.
        if (!CommonUtils.isValidNationalId(owner.userIdEdit.getText().toString().trim()) || StringHelpers.textEqualsTrimmed(owner.userIdEdit, "") || StringHelpers.textEqualsTrimmed(owner.userPwEdit, "")) {
            loginMessageHandler = owner.messageHandler;
            message = loginMessageHandler.obtainMessage(2001, 0, 0, "帳號或密碼輸入錯誤，請重新確認輸入內容");
            loginMessageHandler.sendMessage(message);
            return;
        }

        if (AppConfig.getInstance().testMode) {
            // The password is trimmed before the check, and a failure posts the same combined
            // message as the ID check above.
            if (!CommonUtils.isValidPassword(owner.userPwEdit.getText().toString().trim())) {
                loginMessageHandler = owner.messageHandler;
                message = loginMessageHandler.obtainMessage(2001, 0, 0, "帳號或密碼輸入錯誤，請重新確認輸入內容");
                loginMessageHandler.sendMessage(message);
                return;
            }
        } else {
            if (!CommonUtils.isValidPassword(owner.userPwEdit.getText().toString().trim())) {
                loginMessageHandler = owner.messageHandler;
                message = loginMessageHandler.obtainMessage(2001, 0, 0, "帳號或密碼輸入錯誤，請重新確認輸入內容");
                loginMessageHandler.sendMessage(message);
                return;
            }
        }

        try {
            // Logging setup errors are dropped, so login continues without the per-user log.
            owner.logger.configLog(owner.userIdEdit.getText().toString().trim().toUpperCase());
        } catch (Exception e) {
        }

        // Cleared only after validation passes. The forgot-password listener sets it before its
        // own check.
        owner.queryProgressMode = false;
        // An already showing dialog only gets new text; a new one is non-cancelable and stored on
        // the fragment for the callbacks to dismiss.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.setMessage("登入中，請稍候...");
        } else {
            owner.progressDialog = new ProgressDialog(owner.getActivity());
            owner.progressDialog.setMessage("登入中，請稍候...");
            owner.progressDialog.setCancelable(false);
            if (!owner.getActivity().isFinishing()) {
                owner.progressDialog.show();
            }
        }

        // Only at step 2 is the typed ID copied into AppState. At other steps the payload uses the
        // userId already stored, so edits to the field are not sent.
        if (AppState.getInstance().loginStep == 2)
            AppState.getInstance().userId = owner.userIdEdit.getText().toString().trim().toUpperCase();

        RequestSendData loginPayload = new RequestSendData();
        if (AppState.getInstance().loginStep == 0) {
            StringBuilder urlBuilder = new StringBuilder();
            // The password-platform URL is built by appendFieldValue from the app config, a fresh
            // builder and this relative path, rather than taken from getGatewayAshxUrl.
            String requestUrl = StringHelpers.appendFieldValue(owner.appConfig, urlBuilder, "E-Account/ashx/GatewayASHXPd.ashx");
            loginPayload.IDNO = AppState.getInstance().userId;
            loginPayload.Func = "2";
            loginPayload.PswdType = "0";
            // Uri.encode percent-encodes the trimmed password. For example, "a b&c" becomes
            // "a%20b%26c".
            loginPayload.Password = Uri.encode(owner.userPwEdit.getText().toString().trim());
            // This request names the address field IP, while the gateway login below uses
            // clientip.
            loginPayload.IP = owner.appConfig.getLocalIp();
            loginPayload.Program = owner.appConfig.getAccountPath(0);

            String requestJson = StringHelpers.requestDataToJson(owner.logger, "ElectronicLoginFragment", "CheckPassword",
                    "---密碼平台 Request---", loginPayload);

            HttpRequest request = StringHelpers.buildRecord("ElectronicLoginFragment", requestUrl, requestJson);
            request.stringCallback = new PasswordCheckCallback(owner, requestJson);
            request.start();
        } else {
            // Every step other than 0 uses the gateway URL and account path 4, with no Func or
            // PswdType fields.
            String requestUrl = owner.appConfig.getGatewayAshxUrl();
            loginPayload.IDNO = AppState.getInstance().userId;
            loginPayload.Password = Uri.encode(owner.userPwEdit.getText().toString().trim());
            loginPayload.clientip = owner.appConfig.getLocalIp();
            loginPayload.Program = owner.appConfig.getAccountPath(4);

            String requestJson = StringHelpers.requestDataToJson(owner.logger, "ElectronicLoginFragment", "CheckPassword",
                    "---登入 Request---", loginPayload);

            HttpRequest request = StringHelpers.buildRecord("ElectronicLoginFragment", requestUrl, requestJson);
            request.stringCallback = new ElectronicLoginCallback(owner, requestJson);
            request.start();
        }

    }

}
