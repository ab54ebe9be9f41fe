/*
 * Requests an SMS code for LoginContentFragment. After the ID check, loginType 1 posts an EDDA
 * request to gateway 22 that SmsSendCallback handles, and loginType 3 posts an ID and mobile
 * request to sub-service 4 that SmsCodeCallback handles; other types send nothing. Bad input is
 * reported as handler message 2001 or as a field error, and then no request is sent.
 */
package app.login.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class SendCodeClickListener implements View.OnClickListener {
    public final LoginContentFragment fragment;

    public SendCodeClickListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The typed ID must be non-blank even when a saved ID will be sent instead.
        if (this.fragment.userIdEdit.getText().toString().trim().equals("")) {
            Handler handler = this.fragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 0, 0, "請先輸入身分證號"));
        } else {
            if (fragment.loginType == 1) {
                // A new dialog is stored on the fragment in this branch, but it is shown only
                // while the activity is not finishing.
                this.fragment.progressDialog = new ProgressDialog(this.fragment.getContext());
                this.fragment.progressDialog.setMessage("驗證碼發送中，請稍候...");
                if (!this.fragment.getActivity().isFinishing()) {
                    this.fragment.progressDialog.show();
                }
                String serviceUrl = this.fragment.settings.getGatewayUrl(22);
                EddaInputData eddaData = new EddaInputData();
                eddaData.Program = this.fragment.settings.getEddaPath(22);
                String idNo;

                // A saved ID comes from getOpenId here, not from getLoginId as in LoginTask; both
                // sources are trimmed and upper-cased, so " a123 " is sent as "A123".
                if (this.fragment.hasSavedId) {
                    String savedId = this.fragment.settings.getOpenId().trim();
                    idNo = savedId.toUpperCase();
                } else {
                    idNo = StringHelpers.getUpperTrimmedText(this.fragment.userIdEdit);
                }

                eddaData.IDNO = idNo;
                eddaData.Phone = "";
                eddaData.Func = "2";
                eddaData.Binding = "O";
                eddaData.ClientIP = this.fragment.settings.getLocalIp();
                String requestJson = StringHelpers.eddaDataToJson(eddaData);
                HttpRequest request = StringHelpers.createItemAfterCall(this.fragment.logger, "LoginContentFragment", "OtpSend", "---認證碼發送 Request---", "LoginContentFragment");
                request.setPostRequest(serviceUrl, requestJson);
                // The callback gets the request JSON as well as the fragment.
                request.stringCallback = new SmsSendCallback(this.fragment, requestJson);
                request.start();
            } else if (fragment.loginType == 3) {
                if (StringHelpers.textEqualsTrimmed(this.fragment.mobileEdit, "")) {
                    Handler handler = this.fragment.messageHandler;
                    handler.sendMessage(handler.obtainMessage(2001, 0, 0, "請輸入手機號碼"));
                } else {
                    // A country code is needed only for a non-Taiwan number; when it is missing
                    // the field shows an error and the method returns before any dialog or
                    // request.
                    if (!this.fragment.isTaiwanMobile) {
                        boolean codeEmpty = StringHelpers.textEqualsTrimmed(this.fragment.mobileCodeEdit, "");
                        if (codeEmpty) {
                            EditText mobileCodeEdit = this.fragment.mobileCodeEdit;
                            mobileCodeEdit.setError("請輸入國碼");
                            return;
                        }
                    }

                    if (!this.fragment.getActivity().isFinishing()) {
                        // While the activity is finishing, no dialog is created and the fragment
                        // keeps its earlier progressDialog value.
                        this.fragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "", "簡訊發送，請稍候");
                    }

                    InputData inputData = new InputData();
                    if (this.fragment.hasSavedId) {
                        inputData.idno = this.fragment.settings.getOpenId().trim().toUpperCase();
                    } else {
                        inputData.idno = StringHelpers.getUpperTrimmedText(this.fragment.userIdEdit);
                    }
                    inputData.mobile = this.fragment.mobileEdit.getText().toString();
                    EditText mobileCodeEdit = this.fragment.mobileCodeEdit;
                    // mobileCode is set only when the field exists and holds text, so a Taiwan
                    // number with an empty code field leaves it unset.
                    if (mobileCodeEdit != null && mobileCodeEdit.getText().length() != 0) {
                        inputData.mobileCode = this.fragment.mobileCodeEdit.getText().toString();
                    }
                    String requestJson = StringHelpers.inputDataToJson(inputData);
                    String serviceUrl = AppConfig.getInstance().getSubServiceUrl(4);
                    HttpRequest request = StringHelpers.createItemAfterCall(this.fragment.logger, "LoginContentFragment", "getSecurityCode", "---取得手機認證碼 Request---", "LoginContentFragment");
                    // Big5 mode is set here and on the type 3 verify request, but not on the type
                    // 1 EDDA requests.
                    request.useBig5 = true;
                    request.setPostRequest(serviceUrl, requestJson);
                    request.stringCallback = new SmsCodeCallback(this.fragment, requestJson);
                    request.start();
                }
            }
        }
    }
}
