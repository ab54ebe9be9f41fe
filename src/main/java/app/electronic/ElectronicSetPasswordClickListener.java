/*
 * Handles the set-password button: it shows the fragment's progress dialog or reuses the one
 * already showing, then builds a RequestSendData with the current user id, the MD5 of the trimmed
 * password input and function "1", serialises it through StringHelpers and starts a gateway
 * HttpRequest whose string result goes to ElectronicSetPasswordCallback. The dialog is kept on the
 * fragment's public field, which stays shared state after the click returns.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import app.util.CommonUtils;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

public class ElectronicSetPasswordClickListener implements View.OnClickListener {
    public final ElectronicSetPasswordFragment fragment;

    public ElectronicSetPasswordClickListener(ElectronicSetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A dialog still showing from an earlier click is reused with its message reset, rather
        // than stacking a second one.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            ElectronicSetPasswordFragment setPasswordFragment2 = fragment;
            setPasswordFragment2.progressDialog.setMessage("資料查詢中，請稍候...");
        } else {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage("資料查詢中，請稍候...");
            fragment.progressDialog.setCancelable(false);
            // show() is skipped while the activity is finishing, but the request below is still
            // sent.
            if (!fragment.getActivity().isFinishing()) {
                fragment.progressDialog.show();
            }
        }
        String gatewayUrl = AppConfig.getInstance().getGatewayAshxUrl();
        RequestSendData inputData = new RequestSendData();
        inputData.IDNO = AppState.getInstance().userId;
        // Only the hash of the trimmed text is sent, so leading or trailing spaces never count as
        // part of the password.
        inputData.Password = CommonUtils.md5(fragment.passwordInput.getText().toString().trim());
        inputData.function = "1";
        inputData.clientip = AppConfig.getInstance().getLocalIp();
        inputData.Program = AppConfig.getInstance().getAccountPath(3);
        String jsonData = StringHelpers.requestDataToJson(fragment.apiService, "ElectronicSetPasswordFrament", "SetPassword", "---設定密碼 Request---", inputData);
        HttpRequest gatewayRequest = StringHelpers.buildRecord("ElectronicSetPasswordFrament", gatewayUrl, jsonData);
        // The callback is handed the serialised request along with the fragment.
        gatewayRequest.stringCallback = new ElectronicSetPasswordCallback(fragment, jsonData);
        gatewayRequest.start();
    }
}
