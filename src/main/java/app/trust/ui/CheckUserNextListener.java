/*
 * Handles the next button on the user check screen: it validates the form, then posts the chosen
 * branch company to service 18 and reports the outcome through the fragment's messageHandler.
 * Checks run in a fixed order (stage, phone verification, company selection, US nationality, CRS
 * answer, ID number), and the first one that fails shows its message and stops. Company details
 * come from TrustSession's companyList at the spinner position, so that list and the fragment's
 * companyNames must line up index for index. An anonymous callback handles the reply and sends
 * message 9005 on success or 2001 with the error text.
 */
package app.trust.ui;

import android.view.View;
import android.widget.RadioGroup;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.cert.AppConfig;
import app.cert.SessionManager;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class CheckUserNextListener implements View.OnClickListener {
    public final CheckUserFragment fragment;

    public CheckUserNextListener(CheckUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrustSession globals = TrustSession.getInstance();
        // Once the session stage is past 1, the update is skipped and message 9005 is sent at
        // once. A successful update sends the same message.
        if (globals.stage > 1) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    9005,
                    1, 0, ""));
            return;
        }
        // The rest of the form is not checked until phone verification is done.
        if (!fragment.phoneVerified) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001, 0, 0,
                    "手機驗證未完成，請先完成手機驗證"));
            return;
        }

        boolean canProceed = true;
        // A position below zero means the spinner has no selection.
        if (fragment.companySpinner.getSelectedItemPosition() < 0) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                    2001, 0, 0, "請選擇開戶分公司"));
            canProceed = false;
        } else {
            RadioGroup usaRadioGroup = (RadioGroup) fragment.rootView.findViewById(R.id.trust_checkuser_rdo_USA);
            // -1 is RadioGroup's value when no button is checked.
            if (usaRadioGroup.getCheckedRadioButtonId() == -1) {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                        2001, 0, 0, "請選擇是否為美國籍"));
                canProceed = false;
            } else if (usaRadioGroup.getCheckedRadioButtonId() != R.id.radioButton6) {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                        2001, 0, 0, "申請人不可為美國籍"));
                canProceed = false;
            } else if (fragment.crsRadioGroup.getCheckedRadioButtonId() == -1) {
                // CRS problems show showAlert dialogs built from string resources instead of
                // handler messages.
                fragment.showAlert(R.string.hint, R.string.crs_hint);
                canProceed = false;
            } else if (fragment.crsRadioGroup.getCheckedRadioButtonId() != R.id.trust_checkuser_crs_radio_yes) {
                fragment.showAlert(R.string.hint, R.string.crs_warning);
                canProceed = false;
            }
            if (canProceed) {
                // If the session's user account fails isValidIdNumber, the foreign-open hint is
                // shown and no request is sent.
                if (!CommonUtils.isValidIdNumber(SessionManager.getInstance().userAccount)) {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(
                            2001, 0, 0,
                            fragment.getResources().getString(R.string.foreign_open_hint)));
                } else {
                    String serviceUrl = AppConfig.getInstance().getServiceUrl(18);
                    String selectedCompanyName = fragment.companyNames.get(fragment.companySpinner.getSelectedItemPosition());
                    String branchCode = selectedCompanyName.substring(0, selectedCompanyName.indexOf("-"));

                    // The request carries the ID number, the session token as goplusid, the
                    // selected company's UnitName, Acno and AccountClass, and source fixed to
                    // android.
                    SendData sendData = new SendData();
                    sendData.idno = SessionManager.getInstance().userAccount;
                    sendData.goplusid = TrustSession.getInstance().token;
                    sendData.unitname = globals.companyList.get(fragment.companySpinner.getSelectedItemPosition()).UnitName;
                    sendData.acno = globals.companyList.get(fragment.companySpinner.getSelectedItemPosition()).Acno;
                    sendData.accountclass = globals.companyList.get(fragment.companySpinner.getSelectedItemPosition()).AccountClass;
                    sendData.source = "android";
                    // Final so the callback can log it alongside a failure.
                    final String requestJson = StringHelpers.sendDataToJson(sendData);

                    CheckUserFragment.showProgress(fragment, "資料上傳中，請稍候");
                    HttpRequest httpRequest = StringHelpers.createItemAfterCall(fragment.logger,
                            "CheckUserFragment", "mBtnNext.OnClickListener",
                            "---分公司更新 Request---", "CheckUserFragment");
                    httpRequest.setPostRequest(serviceUrl, requestJson);
                    httpRequest.useBig5 = true;
                    httpRequest.stringCallback = new HttpRequest.StringCallback() {
                        @Override
                        public void onStringResult(long id, String result) {
                            // errorMsg stays null only on success. Any non-null value is logged
                            // with the request JSON and sent as message 2001.
                            String errorMsg = null;
                            try {
                                if (result != null) {
                                    Gson gson = new Gson();
                                    SendResult sendResult = gson.fromJson(result, SendResult.class);
                                    // Any Rcode other than 000 is a failure, and Meg holds the
                                    // server's text. If Rcode is absent, Gson leaves it null,
                                    // equals throws, and the catch below handles it.
                                    if (!sendResult.Rcode.equals("000")) {
                                        errorMsg = "分公司更新失敗：" + sendResult.Meg;
                                    } else {
                                        fragment.logger.logInfo("CheckUserFragment", "Request result", "---分公司更新 success---");
                                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9005, 1, 0, "分公司更新成功！"));
                                    }
                                } else {
                                    // A null result counts as a connection failure.
                                    errorMsg = "分公司更新連線失敗，請稍候再試。";
                                }
                            } catch (Exception exception) {
                                // Parse errors, such as a reply that is not SendResult JSON,
                                // become an error message built from the exception.
                                StringBuilder errorBuilder = StringHelpers.newBuilderWith(
                                        "分公司更新失敗：");
                                errorMsg = StringHelpers.appendExceptionMessage(exception, errorBuilder);
                            }
                            if (errorMsg != null) {
                                StringHelpers.appendAndSend(
                                        StringHelpers.newBuilderWithTriple("error message:",
                                                errorMsg, ", json:"),
                                        requestJson, fragment.logger, "CheckUserFragment",
                                        "HttpRequest fail");
                                fragment.messageHandler.sendMessage(
                                        fragment.messageHandler.obtainMessage(2001, 1, 0, errorMsg));
                            }
                        }
                    };
                    httpRequest.start();
                }
            }
        }
    }
}
