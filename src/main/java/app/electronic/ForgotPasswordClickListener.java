/*
 * Handles the forgot-password button on the login fragment. It checks the entered national ID,
 * sets up logging under that ID, and then branches on the shared AppState loginStep. At any step
 * but 2 it shows a confirmation dialog whose confirm button posts message 2003 to the fragment's
 * handler. At step 2 it stores the upper-cased ID in AppState, shows a progress dialog or reuses
 * the one already shown, and starts a token request whose reply is handled by
 * RequestTokenCallback.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

public class ForgotPasswordClickListener implements View.OnClickListener {

    public final ElectronicLoginFragment owner;

    public ForgotPasswordClickListener(ElectronicLoginFragment fragment) {
     owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // Set before validation, so the flag stays true even when the ID check below returns
        // early.
        owner.queryProgressMode = true;     //按下忘記密碼，目前為資料查詢狀態
        // A blank ID or one that fails isValidNationalId is rejected through message 2001. No
        // dialog or request is started in that case.
        if (!CommonUtils.isValidNationalId(owner.userIdEdit.getText().toString().trim())
                || StringHelpers.textEqualsTrimmed(owner.userIdEdit, "")) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "帳號輸入錯誤，請重新確認輸入內容"));
            return;
        }

        try {
            // configLog failures are caught and dropped, so a logging problem cannot stop the
            // forgot-password flow.
            owner.logger.configLog(owner.userIdEdit.getText().toString().trim().toUpperCase());
        } catch(Exception e){

        }

        // Only step 2 goes straight to the token request; every other step first needs the user's
        // confirmation.
        if (AppState.getInstance().loginStep != 2) {
            AlertDialog.Builder warningBuilder =  new AlertDialog.Builder(owner.getActivity());
            warningBuilder.setTitle("忘記密碼提示");
            warningBuilder.setMessage("【忘記密碼】會自動切換為【自訂密碼】登入，輸入的手機會同步更新個人資料，" +
                                 "並且在開戶完成後，自訂密碼亦將預設為您的交易密碼。");
            warningBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Message 2003 is posted only on confirm; cancel just closes the
                            // dialog and leaves the fragment as it was.
                            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2003));
                        }
                    });
            warningBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The dialog is not shown on an activity that is already finishing.
            if (!owner.getActivity().isFinishing()) {
                warningBuilder.create().show();
            }
        } else {
            // The ID is stored upper-cased in AppState because the token payload below reads it
            // from there and not from the field.
            AppState.getInstance().userId = owner.userIdEdit.getText().toString().trim().toUpperCase();

            // An existing progress dialog only gets a new text; otherwise a new non-cancelable one
            // is created and assigned to the fragment, so later callbacks can dismiss it.
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.setMessage("資料查詢中，請稍候...");
            } else {
                owner.progressDialog = new ProgressDialog(owner.getActivity());
                owner.progressDialog.setMessage("資料查詢中，請稍候...");
                owner.progressDialog.setCancelable(false);
                if(!owner.getActivity().isFinishing()) {
                    owner.progressDialog.show();
                }
            }

            String requestTokenUrl = AppConfig.getInstance().getGatewayAshxUrl();

            // Same payload shape as the token request in IdentifyFragment: ID, local IP and
            // account path 10.
            RequestSendData requestTokenPayload = new RequestSendData();
            requestTokenPayload.IDNO = AppState.getInstance().userId;
            requestTokenPayload.clientip = AppConfig.getInstance().getLocalIp();
            requestTokenPayload.Program = AppConfig.getInstance().getAccountPath(10);

            String requestTokenJson = StringHelpers.requestDataToJson(owner.logger,
                    "ElectronicLoginFragment", "requestToken",
                    "---取得Token Request---", requestTokenPayload);

            HttpRequest requestTokenHttpReq = StringHelpers.buildRecord("ElectronicLoginFragment",
                    requestTokenUrl, requestTokenJson);
            // The callback gets the request JSON along with the reply, and the result is handled
            // there after start(), not in this method.
            requestTokenHttpReq.stringCallback = new RequestTokenCallback(owner, requestTokenJson);
            requestTokenHttpReq.start();
        }
    }

}
