/*
 * Checks the identity form and, when it passes, posts a request to send a verification code. The
 * tax-residency group must have its yes button checked, and then the ID and the cell phone number
 * must pass the CommonUtils checks in that order; the first failure shows a hint and stops. On
 * success the keyboard is hidden and an EddaInputData built from the form is sent as JSON to
 * gateway endpoint 22, and OtpSendCallback handles the reply.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class OtpSendClickListener implements View.OnClickListener {

    public final GarsaRexIdentifyFragment owner;

    public OtpSendClickListener(GarsaRexIdentifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // log 加上身分證Id
        owner.logger.configLog(owner.accountIdField.getText().toString().toUpperCase());

        boolean isAmericanGood = false;
        // getCheckedRadioButtonId returns -1 when nothing is checked; any checked button other
        // than yes shows the warning, and both cases leave isAmericanGood false.
        if (owner.crsRadioGroup.getCheckedRadioButtonId() == -1) {
            owner.showAlert(R.string.hint, R.string.crs_hint);
        } else {
            if (owner.crsRadioGroup.getCheckedRadioButtonId() == R.id.open_identify_crs_radio_yes) {
                isAmericanGood = true;
            } else {
                owner.showAlert(R.string.hint, R.string.crs_warning);
            }
        }
        if (isAmericanGood) {

            if (!CommonUtils.isValidNationalId(owner.accountIdField.getText().toString())) {
                // An ID that fails the national-ID check but passes the general ID check gets the
                // re-enter message; one that fails both gets the foreign-applicant hint.
                if (CommonUtils.isValidIdNumber(owner.accountIdField.getText().toString())) {
                    owner.messageHandler.sendMessage(
                            owner.messageHandler.obtainMessage(2001, 1, 0,
                                    "請輸入正確的身份證字號"));
                } else {
                    owner.messageHandler.sendMessage(
                            owner.messageHandler.obtainMessage(2001, 1, 0,
                                    owner.getResources().getString(R.string.foreign_open_hint)));
                }
            } else if (!CommonUtils.isValidOptionalPhone(owner.cellphoneField.getText().toString(), true)) {
                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0,
                        "請輸入正確的手機號碼"));
            } else {
                CommonUtils.hideKeyboard(owner.getActivity());

                final String TAG = "GarsaRexIdentifyFragment";
                final String METHOD = "OtpSend";

                owner.logger.logInfo(TAG, METHOD, "點擊確認是否要發驗證碼");

                String riskUrl = owner.manager.getGatewayUrl(22);
                owner.logger.logInfo(TAG, METHOD, "檢查傳送驗證碼url" + riskUrl);

                EddaInputData eddaData = new EddaInputData();
                eddaData.Program = owner.manager.getEddaPath(22);
                // The ID given to configLog above is upper-cased but not trimmed, while the
                // request ID is both upper-cased and trimmed.
                eddaData.IDNO = owner.accountIdField.getText().toString().toUpperCase().trim();
                eddaData.Phone = StringHelpers.getTrimmedText(owner.cellphoneField);
                eddaData.Func = "1";
                eddaData.Binding = "O";
                eddaData.ClientIP = owner.manager.getLocalIp();

                String params = StringHelpers.eddaDataToJson(eddaData);
                owner.logger.logInfo(TAG, METHOD, "檢查傳送驗證碼params" + params);

                HttpRequest request = StringHelpers.createItemAfterCall(owner.logger,
                        TAG, METHOD, "---認證碼發送 Request---", TAG);
                request.setPostRequest(riskUrl, params);
                // The callback receives the same params string that was posted, together with the
                // fragment.
                request.stringCallback = new OtpSendCallback(owner, params);

                request.start();
                owner.logger.logInfo(TAG, METHOD, "點擊確認結束");
            }
        } else {
            // Only a log line is written here; the alert was already shown above.
            final String TAG = "GarsaRexIdentifyFragment";
            final String METHOD = "OtpSend";

            owner.logger.logInfo(TAG, METHOD, "未確認是否點擊確認是否僅為中華民國之稅務居民");
        }
    }

}
