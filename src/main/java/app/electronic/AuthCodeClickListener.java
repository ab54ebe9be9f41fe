/*
 * Shows the fragment's shared progress dialog, or updates it if it is already up, then builds a
 * code-check request from the signed-in user's ID, the trimmed code and config values, and starts
 * it. The JSON string is handed to the callback as well, so a failure can be logged next to the
 * exact request that was sent.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

/**
 * Sends the verification code typed on the identify screen. The response goes to
 * IdentifyCheckVerifyCodeCallback.
 */
public class AuthCodeClickListener implements View.OnClickListener {
    public final IdentifyFragment fragment;
    public AuthCodeClickListener(IdentifyFragment i_) {
        fragment = i_;
    }
    // 驗證碼下一步
    @Override
    public void onClick(View v) {
        // 顯示等待訊息
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) fragment.progressDialog.setMessage("驗證碼檢核中，請稍候");
        else {
            // A dialog that is already showing only gets the new text, so repeated taps never
            // stack a second dialog. A new dialog is made non-cancelable, so the user has to wait
            // for the reply.
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage("驗證碼檢核中，請稍候");
            fragment.progressDialog.setCancelable(false);
            // Showing a dialog on a finishing activity is skipped, because its window is being
            // torn down.
            if (!fragment.getActivity().isFinishing()) fragment.progressDialog.show();
        }

        String url = AppConfig.getInstance().getGatewayAshxUrl();

        RequestSendData requestSendData = new RequestSendData();
        requestSendData.IDNO = AppState.getInstance().userId;
        requestSendData.authentication = StringHelpers.getTrimmedText(fragment.verifyCodeInput);
        requestSendData.functionname = "online_change";
        requestSendData.clientip = AppConfig.getInstance().getLocalIp();
        // The request is tagged as an "online_change" check from "Android".
        // VerifyCodeClickListener fills the same fields for the login screen.
        requestSendData.Program = AppConfig.getInstance().getAccountPath(2);
        requestSendData.Source = "Android";

        String jsonStr = StringHelpers.requestDataToJson(fragment.requestManager, "ElectronicAuthenticateFragment", "CheckVerifyCode", "---檢核驗證碼 Request---", requestSendData);
        HttpRequest request = StringHelpers.buildRecord("ElectronicAuthenticateFragment", url, jsonStr);

        // The callback is set before start(), so it is already in place when the request runs.
        request.stringCallback = new IdentifyCheckVerifyCodeCallback(fragment, jsonStr);
        request.start();
    }
}
