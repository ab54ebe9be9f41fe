/*
 * Submits the SMS code for LoginContentFragment. A blank code is rejected with message 2001.
 * loginType 1 posts the code as OTP to EDDA gateway 2 for VerifyCodeCallback, and loginType 3
 * posts it as authentication to sub-service 5 for VerifyPhoneCallback; other types send nothing.
 * The ID comes from the saved open ID or from the ID field, trimmed and upper-cased either way.
 */
package app.login.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class VerifyCodeClickListener implements View.OnClickListener {

    public final LoginContentFragment fragment;

    public VerifyCodeClickListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The check trims, so a code of only spaces counts as blank.
        if (StringHelpers.textEqualsTrimmed(this.fragment.checkCodeEdit, "")) {
            Handler handler = this.fragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 0, 0, "請輸入簡訊驗證碼"));
        } else {
            if (fragment.loginType == 1) {
                this.fragment.progressDialog = new ProgressDialog(this.fragment.getContext());
                this.fragment.progressDialog.setMessage("進行身份確認中...");
                // Type 1 creates its dialog even when the activity is finishing and only skips
                // showing it; type 3 below creates none in that case.
                if (!this.fragment.getActivity().isFinishing()) {
                    this.fragment.progressDialog.show();
                }

                String idNo;
                String serviceUrl = this.fragment.settings.getGatewayUrl(2);
                EddaInputData eddaData = new EddaInputData();
                eddaData.Program = this.fragment.settings.getEddaPath(2);

                if (this.fragment.hasSavedId) {
                    String savedId = this.fragment.settings.getOpenId().trim();
                    idNo = savedId.toUpperCase();
                } else {
                    idNo = StringHelpers.getUpperTrimmedText(this.fragment.userIdEdit);
                }

                eddaData.IDNO = idNo;
                // Type 1 sends the code trimmed, while type 3 sends the raw field text, so " 1234
                // " arrives as "1234" and " 1234 " respectively.
                eddaData.OTP = StringHelpers.getTrimmedText(this.fragment.checkCodeEdit);
                eddaData.Func = "2";
                eddaData.ClientIP = this.fragment.settings.getLocalIp();
                String requestJson = StringHelpers.eddaDataToJson(eddaData);
                HttpRequest  request = StringHelpers.createItemAfterCall(this.fragment.logger, "LoginContentFragment", "OTPConfirm", "---驗證認證碼 Request---", "LoginContentFragment");
                request.setPostRequest(serviceUrl, requestJson);
                // The callback gets the request JSON as well as the fragment, as in
                // SendCodeClickListener.
                request.stringCallback = new VerifyCodeCallback(this.fragment, requestJson);
                request.start();
            } else if (fragment.loginType == 3) {
                if (!this.fragment.getActivity().isFinishing()) {
                    this.fragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "", "認証碼確認中，請稍候");
                }

                InputData inputData = new InputData();
                if (this.fragment.hasSavedId) {
                    inputData.idno = this.fragment.settings.getOpenId().trim().toUpperCase();
                } else {
                    inputData.idno = StringHelpers.getUpperTrimmedText(this.fragment.userIdEdit);
                }
                inputData.authentication = this.fragment.checkCodeEdit.getText().toString();
                String requestJson = StringHelpers.inputDataToJson(inputData);
                String serviceUrl = AppConfig.getInstance().getSubServiceUrl(5);
                HttpRequest request = StringHelpers.createItemAfterCall(this.fragment.logger, "LoginContentFragment", "checkSecurityCode", "---驗證手機認證碼 Request---", "LoginContentFragment");
                // Big5 mode matches the type 3 send request in SendCodeClickListener.
                request.useBig5 = true;
                request.setPostRequest(serviceUrl, requestJson);
                request.stringCallback = new VerifyPhoneCallback(this.fragment, requestJson);
                request.start();
            }
        }
    }
}
