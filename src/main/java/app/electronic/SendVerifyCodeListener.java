/*
 * Send-code button on IdentifyFragment. It splits the birthday picker text on "-" into year, month
 * and day, and works out the age in whole years. Under 20 it posts message 2001 with the age-limit
 * text. Otherwise it shows or reuses the progress dialog and sends a verification-code request
 * whose reply goes to IdentifyGetVerifyCodeCallback. When birthdayValid is false nothing is sent
 * and no message is posted.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

import java.util.Calendar;

//取得驗證碼
public class SendVerifyCodeListener implements View.OnClickListener {

    public final IdentifyFragment owner;

    public SendVerifyCodeListener(IdentifyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        String dateText = owner.birthdayPicker.getText().toString();
        // String.split returns an array and never null, so the guard below turns on birthdayValid.
        // Text with fewer than three parts, or a part that is not a number, throws when it is
        // parsed.
        String[] dateArray = dateText.split("-");
        String msg = null;

        if (dateArray != null && owner.birthdayValid) {
            int year = Integer.valueOf(dateArray[0]),
                    month = Integer.valueOf(dateArray[1]),
                    day = Integer.valueOf(dateArray[2]);

            // 計算年齡：今年減出生年，今年生日未到則再減一
            Calendar birthday = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            // Calendar months start at 0, so month 1 in the text becomes index 0.
            birthday.set(year, month - 1, day);
            // Example: a year difference of 20, with today at day-of-year 150 and the birthday at
            // day-of-year 200, gives age 19.
            int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                age = age - 1;
            }

            // An age of exactly 20 passes and the code is sent.
            if (age < 20) {
                msg = "電子戶加開年齡需年滿20歲";
            } else {

                // An existing dialog only gets new text; a new one is non-cancelable and stored on
                // the fragment for the callback.
                if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                    owner.progressDialog.setMessage("驗證碼發送中，請稍候");
                } else {
                    owner.progressDialog = new ProgressDialog(owner.getActivity());
                    owner.progressDialog.setMessage("驗證碼發送中，請稍候");
                    owner.progressDialog.setCancelable(false);
                    if (!owner.getActivity().isFinishing()) {
                        owner.progressDialog.show();
                    }
                }

                String requestUrl = AppConfig.getInstance().getGatewayAshxUrl();
                RequestSendData sendTokenPayload = new RequestSendData();
                // IDNO comes from the locked field, which holds AppState.userId.
                sendTokenPayload.IDNO = owner.accountIdInput.getText().toString().toUpperCase().trim();
                // The mobile is sent trimmed and is not checked here.
                sendTokenPayload.mobile = StringHelpers.getTrimmedText(owner.cellphoneInput);
                sendTokenPayload.functionname = "online_change";
                sendTokenPayload.clientip = AppConfig.getInstance().getLocalIp();
                sendTokenPayload.Program = AppConfig.getInstance().getAccountPath(1);
                sendTokenPayload.Source = "Android";

                String sendTokenJson = StringHelpers.requestDataToJson(owner.requestManager,
                        "ElectronicAuthenticateFragment", "getVerifyCode",
                        "---提取驗證碼 Request---", sendTokenPayload);

                HttpRequest sendTokenHttpReq = StringHelpers.buildRecord("ElectronicAuthenticateFragment",
                        requestUrl, sendTokenJson);
                sendTokenHttpReq.stringCallback = new IdentifyGetVerifyCodeCallback(owner, sendTokenJson);
                sendTokenHttpReq.start();
            }
        }

        // msg is only set in the under-20 branch, so only that case posts message 2001.
        if (msg != null) {
            Handler loginMessageHandler = owner.messageHandler;
            Message message = loginMessageHandler.obtainMessage(2001, 0, 0, msg);
            loginMessageHandler.sendMessage(message);
        }

    }
}
