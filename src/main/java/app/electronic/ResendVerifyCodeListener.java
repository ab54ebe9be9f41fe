/*
 * Resend-code button on the login fragment. It needs a mobile number already stored in AppState;
 * without one it posts message 2001 asking the user to press forgot password again. Otherwise it
 * shows or reuses the progress dialog and sends a verification-code request, with functionname
 * "online_change" and Source "Android", whose reply goes to GetVerifyCodeCallback.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

//重新取得驗證碼
public class ResendVerifyCodeListener implements View.OnClickListener {

    public final ElectronicLoginFragment owner;

    public ResendVerifyCodeListener(ElectronicLoginFragment fragment) {

        owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // Both a null and an empty mobile are rejected before any dialog appears.
        if (AppState.getInstance().mobile == null || AppState.getInstance().mobile.isEmpty()) {
            Handler loginMessageHandler = owner.messageHandler;
            Message msg = loginMessageHandler.obtainMessage(2001,
                    0, 0, "查無手機資料，請再點一次忘記密碼進行查詢");
            loginMessageHandler.sendMessage(msg);
            return;
        }

        // A dialog that is already showing is reused with new text; a new one cannot be cancelled
        // by the user.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.setMessage("驗證碼發送中，請稍候...");
        } else {
            owner.progressDialog = new ProgressDialog(owner.getActivity());
            owner.progressDialog.setMessage("驗證碼發送中，請稍候...");
            owner.progressDialog.setCancelable(false);
            if(!owner.getActivity().isFinishing()) {
                owner.progressDialog.show();
            }
        }

        String requestUrl = AppConfig.getInstance().getGatewayAshxUrl();
        RequestSendData resendPayloadData = new RequestSendData();
        // The ID is read from the login field, upper-cased and trimmed, not from AppState.userId,
        // so the field's current text is what gets sent.
        resendPayloadData.IDNO = owner.userIdEdit.getText().toString().toUpperCase().trim();
        if (AppState.getInstance().mobile != null && !AppState.getInstance().mobile.isEmpty())
            resendPayloadData.mobile = AppState.getInstance().mobile;
        resendPayloadData.functionname = "online_change";
        resendPayloadData.clientip = AppConfig.getInstance().getLocalIp();
        // Account path 1 and the fields below match SendVerifyCodeListener. The requests differ in
        // where the mobile comes from and in the callback.
        resendPayloadData.Program = AppConfig.getInstance().getAccountPath(1);
        resendPayloadData.Source = "Android";

        String resendJsonRequest = StringHelpers.requestDataToJson(owner.logger,
                "ElectronicLoginFragment", "getVerifyCode",
                "---提取驗證碼 Request---", resendPayloadData);

        HttpRequest sendTokenHttpReq = StringHelpers.buildRecord("ElectronicLoginFragment",
                requestUrl, resendJsonRequest);
        sendTokenHttpReq.stringCallback = new GetVerifyCodeCallback(owner, resendJsonRequest);
        sendTokenHttpReq.start();
    }
}
