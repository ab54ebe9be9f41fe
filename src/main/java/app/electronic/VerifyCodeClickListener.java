/*
 * Sends the verification code typed on the electronic login screen for checking. A blank input
 * posts a format error as message 2001 and stops there. Otherwise the listener fills the same
 * "online_change" request fields that the identify screen's code check uses, from app state, the
 * trimmed code and config. It then starts the request with CheckVerifyCodeCallback.
 */
package app.electronic;

import android.view.View;

import app.cert.AppConfig;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

public class VerifyCodeClickListener implements View.OnClickListener {
    public final ElectronicLoginFragment fragment;
    public VerifyCodeClickListener(ElectronicLoginFragment e) {
        fragment = e;
    }

    // 驗證碼下一步
    @Override
    public void onClick(View v) {
        if (StringHelpers.isTextEmpty(fragment.checkCodeEdit)) {
            // 未輸入驗證碼
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "驗證碼格式輸入錯誤，請重新輸入"));
            // Returning here means no request is built for an empty code.
            return;
        }

        String url = AppConfig.getInstance().getGatewayAshxUrl();

        RequestSendData requestSendData = new RequestSendData();
        requestSendData.IDNO = AppState.getInstance().userId;
        requestSendData.authentication = StringHelpers.getTrimmedText(fragment.checkCodeEdit);
        requestSendData.functionname = "online_change";
        requestSendData.clientip = AppConfig.getInstance().getLocalIp();
        requestSendData.Program = AppConfig.getInstance().getAccountPath(2);
        requestSendData.Source = "Android";

        // requestDataToJson receives the fragment's logger along with tag and step names, the same
        // pattern SetPasswordClickListener uses.
        String jsonStr = StringHelpers.requestDataToJson(fragment.logger, "ElectronicLoginFragment", "CheckVerifyCode", "---檢核驗證碼 Request---", requestSendData);
        HttpRequest request = StringHelpers.buildRecord("ElectronicLoginFragment", url, jsonStr);

        // The callback receives the sent JSON together with the fragment, and is set before
        // start().
        request.stringCallback = new CheckVerifyCodeCallback(fragment, jsonStr);
        request.start();
    }
}
