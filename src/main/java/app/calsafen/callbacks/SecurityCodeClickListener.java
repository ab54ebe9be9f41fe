/*
 * Checks the SMS authentication code on CalsaFenActivity. If no code has been sent yet
 * (smsVerified false), it posts a 2001 message with arg1 0 and stops. Otherwise it builds a JSON
 * body from the ID number and the code, posts it to sub-service 5, and hands the reply to
 * CheckSecurityCodeCallback.
 */
package app.calsafen.callbacks;

import android.view.View;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class SecurityCodeClickListener implements View.OnClickListener {

    public final CalsaFenActivity activity;

    public SecurityCodeClickListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // No request goes out until smsVerified is true.
        if (!activity.smsVerified) {
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(2001, 0, 0,
                            "請確認已發送驗證碼"));
            return;
        }

        InputData data = new InputData();
        // The ID number is upper-cased before sending, so "a123" is sent as "A123".
        data.idno = activity.accountIdEditText.getText().toString().toUpperCase();
        data.authentication = activity.authCodeEditText.getText().toString();

        String jsonString = StringHelpers.inputDataToJson(data);
        String serviceUrl = activity.appSettings.getSubServiceUrl(5);
        HttpRequest request = StringHelpers.createItemAfterCall(
                activity.logger,
                "CalsaFenActivity",
                "checkSecurityCode",
                "---驗證手機認證碼 Request---",
                "CalsaFenActivity"
        );

        request.useBig5 = true;
        request.setPostRequest(serviceUrl, jsonString);
        // The callback also gets the request JSON along with the activity. It is set before start
        // so that it is in place when the response arrives.
        request.stringCallback = new CheckSecurityCodeCallback(activity, jsonString);

        request.start();

    }
}
