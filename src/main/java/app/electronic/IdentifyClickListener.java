/*
 * Starts the identity check when the user clicks. It first validates the entered national ID, then
 * shows or reuses a progress dialog that cannot be cancelled. It stores the upper-cased ID in
 * AppState.userId and sends a token request through HttpRequest. The response goes to
 * ElectronicIdentifyRequestTokenCallback. If the ID is invalid, message 2001 with an error text is
 * posted to the fragment's handler and no request is sent.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import app.http.AppState;
import app.cert.AppConfig;
import app.http.CommonUtils;
import app.strings.StringHelpers;
import app.http.HttpRequest;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

public class IdentifyClickListener implements View.OnClickListener {
    public final ElectronicIdentifyFragment fragment;

    public IdentifyClickListener(ElectronicIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The empty check uses trimmed text, so input made only of spaces is rejected. Validation
        // runs on the upper-cased, trimmed ID, so a lowercase leading letter is accepted.
        if (this.fragment.loginIdInput.getText().toString().trim().isEmpty() || !CommonUtils.isValidNationalId(this.fragment.loginIdInput.getText().toString().toUpperCase().trim())) {
            this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(2001, 0, 0, "身分證字號輸入錯誤，請重新輸入"));
            return;
        }
        // A dialog that is already showing is reused and only its text is reset, so repeated
        // clicks do not stack dialogs.
        if (this.fragment.progressDialog == null || !this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
            this.fragment.progressDialog.setMessage("資料查詢中，請稍候...");
            this.fragment.progressDialog.setCancelable(false);
            // On an activity that is finishing the dialog is not shown, but it is still stored on
            // the fragment.
            if (!this.fragment.getActivity().isFinishing()) {
                this.fragment.progressDialog.show();
            }
        } else {
            this.fragment.progressDialog.setMessage("資料查詢中，請稍候...");
        }
        // Any exception from configLog is swallowed so that the token request still goes out.
        try {
            this.fragment.apiService.configLog(this.fragment.loginIdInput.getText().toString().trim().toUpperCase());
        } catch (Exception e) {
        }
        // The normalised ID is stored globally first and then copied into IDNO, so the request and
        // later steps see the same upper-cased value.
        AppState.getInstance().userId = this.fragment.loginIdInput.getText().toString().toUpperCase().trim();
        String gatewayUrl = AppConfig.getInstance().getGatewayAshxUrl();
        RequestSendData inputData = new RequestSendData();
        inputData.IDNO = AppState.getInstance().userId;
        inputData.clientip = AppConfig.getInstance().getLocalIp();
        inputData.Program = AppConfig.getInstance().getAccountPath(10);
        String jsonData = StringHelpers.requestDataToJson(this.fragment.apiService, "ElectronicIdentifyFragment", "requestToken", "---取得Token Request---", inputData);
        HttpRequest gatewayRequest = StringHelpers.buildRecord("ElectronicIdentifyFragment", gatewayUrl, jsonData);
        // The callback is set before start() so the response is delivered to it. It also receives
        // jsonData so that failures can be logged with the request.
        gatewayRequest.stringCallback = new ElectronicIdentifyRequestTokenCallback(this.fragment, jsonData);
        gatewayRequest.start();
    }
}
