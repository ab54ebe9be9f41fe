/*
 * Handles the next button. It validates the ID and code fields, requires the CRS yes option, then
 * posts a verification request. With isOnlineFlow set it sends a carrier code check answered by
 * CarrierVerifyCallback; otherwise it sends a code check answered by VerifyCodeCallback. Both
 * paths open a progress dialog that the handler closes once the reply is handled.
 */
package app.edda.agreement;

import android.app.ProgressDialog;
import android.view.View;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;

public class NextClickListener implements android.view.View.OnClickListener{
    public final EddaIdentifyFragment fragment;

    public NextClickListener(EddaIdentifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An empty ID, an empty code or an invalid ID posts message 2001 with error code 1, which
        // the handler shows as an alert.
        if(StringHelpers.textEqualsTrimmed(fragment.idInput,"") ||
                StringHelpers.textEquals(fragment.passwordInput,"") ||
                !CommonUtils.isValidNationalId(fragment.idInput.getText().toString().trim())) {
            String msg = "身份認證失敗：請輸入正確的身份證號及驗證碼";
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, msg));
            return;
        }

        boolean  isPass= false;
        //檢查CRS選項是否勾過
        if(fragment.crsRadioGroup.getCheckedRadioButtonId() ==-1){
            fragment.showMessageDialog(R.string.hint,R.string.crs_hint);
        }else if(fragment.crsRadioGroup.getCheckedRadioButtonId() ==R.id.open_identify_crs_radio_yes){
            isPass = true;

        }else{
            fragment.showMessageDialog(R.string.hint,R.string.crs_warning);
        }
        if(isPass) {
            // The static flag is read at click time. Both branches configure the logger with the
            // upper-cased ID, then build an EddaInputData with different fields and gateway.
            if (EddaIdentifyFragment.isOnlineFlow) {
                fragment.progressDialog = new ProgressDialog(fragment.getContext());
                fragment.progressDialog.setMessage("進行身份確認中...");
                fragment.progressDialog.show();

                fragment.logger.configLog(fragment.idInput.getText().toString().toUpperCase());
                final String url = fragment.settings.getGatewayUrl(27);

                EddaInputData eddaDatas = new EddaInputData();
                // This path uses a fixed program path and function name, and sends the code as
                // authentication rather than OTP.
                eddaDatas.Program = "/Tool/S0006";
                eddaDatas.functionname = "CARRIEREDDA";
                eddaDatas.IDNO = fragment.idInput.getText().toString().trim().toUpperCase();
                eddaDatas.authentication = fragment.passwordInput.getText().toString();
                eddaDatas.ClientIP = fragment.settings.getLocalIp();
                // The JSON is kept so that the callback can log it with any failure.
                final String requestJson = StringHelpers.eddaDataToJson(eddaDatas);

                HttpRequest r = StringHelpers.createItemAfterCall(fragment.logger, "EddaIdentifyFragment",
                        "OTPConfirm", "---驗證載具認證碼 Request---", "EddaIdentifyFragment");
                // The URL, body and callback are set before start(), because the reply is
                // delivered to stringCallback.
                r.setPostRequest(url, requestJson);
                r.stringCallback = new CarrierVerifyCallback(fragment,requestJson);
                r.start();

            }else {
                fragment.progressDialog = new ProgressDialog(fragment.getContext());
                fragment.progressDialog.setMessage("進行身份確認中...");
                if (!fragment.getActivity().isFinishing())
                    fragment.progressDialog.show();

                fragment.logger.configLog(fragment.idInput.getText().toString().toUpperCase());
                String url = fragment.settings.getGatewayUrl(2);

                EddaInputData eddaDatas = new EddaInputData();
                // This path takes its program path from settings and sends the code as OTP with
                // Func "1".
                eddaDatas.Program = fragment.settings.getEddaPath(2);
                eddaDatas.IDNO = fragment.idInput.getText().toString().trim().toUpperCase();
                eddaDatas.OTP = fragment.passwordInput.getText().toString();
                eddaDatas.Func = "1";
                eddaDatas.ClientIP = fragment.settings.getLocalIp();
                final String requestJson = StringHelpers.eddaDataToJson(eddaDatas);

                HttpRequest r = StringHelpers.createItemAfterCall(fragment.logger, "EddaIdentifyFragment",
                        "OTPConfirm", "---驗證認證碼 Request---", "EddaIdentifyFragment");
                r.setPostRequest(url, requestJson);
                // On success VerifyCodeCallback stores its result in GarsaRexAccount, not in
                // UserSession.
                r.stringCallback = new VerifyCodeCallback(fragment,requestJson);
                r.start();
            }
        }
    }
}
