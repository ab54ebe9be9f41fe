/*
 * Validates the new-password form on the electronic login screen and, if the form passes, sends
 * the set-password request. The checks run in order: both fields are non-blank after trimming, the
 * new password passes isValidStrongPassword, and both fields are equal. The first check that fails
 * posts message 2001 with its text, and nothing is sent. On success the listener shows or reuses
 * the progress dialog, puts md5 of the trimmed password into the request with function "2", and
 * starts it with SetPasswordCallback.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

public class SetPasswordClickListener implements View.OnClickListener {
    public final ElectronicLoginFragment fragment;
    public SetPasswordClickListener(ElectronicLoginFragment e) {
        fragment = e;
    }
    // 設定密碼
    @Override
    public void onClick(View v) {
        // 檢核
        if (!fragment.newPwEdit.getText().toString().trim().isEmpty() && !fragment.reNewPwEdit.getText().toString().trim().isEmpty()) {
            if (CommonUtils.isValidStrongPassword(fragment.newPwEdit.getText().toString().trim())) {
                // Both sides are trimmed before comparing, so surrounding spaces never cause a
                // mismatch. For example, "abc12345 " matches "abc12345".
                if (StringHelpers.getTrimmedText(fragment.reNewPwEdit).equals(fragment.newPwEdit.getText().toString().trim())) {
                    // 顯示等待訊息
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) fragment.progressDialog.setMessage("資料查詢中，請稍候...");
                    else {
                        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                        fragment.progressDialog.setMessage("資料查詢中，請稍候...");
                        fragment.progressDialog.setCancelable(false);
                        // The dialog is left hidden while the activity is finishing, because its
                        // window is going away.
                        if (!fragment.getActivity().isFinishing()) fragment.progressDialog.show();
                    }

                    String url = AppConfig.getInstance().getGatewayAshxUrl();

                    RequestSendData requestSendData = new RequestSendData();
                    requestSendData.IDNO = AppState.getInstance().userId;
                    // The same trimmed value that passed the checks above is hashed here. Only
                    // this md5 result goes into the request.
                    requestSendData.Password = app.util.CommonUtils.md5(fragment.newPwEdit.getText().toString().trim());
                    requestSendData.function = "2";
                    requestSendData.clientip = AppConfig.getInstance().getLocalIp();
                    requestSendData.Program = AppConfig.getInstance().getAccountPath(3);

                    String jsonStr = StringHelpers.requestDataToJson(fragment.logger, "ElectronicLoginFragment", "SetPassword", "---設定密碼 Request---", requestSendData);
                    HttpRequest request = StringHelpers.buildRecord("ElectronicLoginFragment", url, jsonStr);

                    // The callback keeps this JSON, including the hashed password, and masks that
                    // field before logging any failure.
                    request.stringCallback = new SetPasswordCallback(fragment, jsonStr);
                    request.start();
                } else {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認密碼是否輸入一致"));
                }
            } else {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "密碼強度不足，請輸入『英數字』八碼以上"));
            }
        } else {
            // A blank field gets the same strength text as a weak password, rather than a message
            // of its own.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "密碼強度不足，請輸入『英數字』八碼以上"));
        }
    }
}
