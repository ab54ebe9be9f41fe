/*
 * Handles the reply to a phone verification-code check in CalsaFenActivity. On Rcode "000" it
 * posts a success notice and configures the logger with the upper-cased account ID. It then stores
 * that ID and the assembled phone number in accountInfo, and restarts the activity with its own
 * intent carrying PageIndex 1. A null reply, any other code or an exception produces an error
 * text, which is logged with the request tag and sent to the handler as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.content.Intent;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class CheckSecurityCodeCallback implements HttpRequest.StringCallback {
    public final CalsaFenActivity activity;
    public final String requestTag;

    public CheckSecurityCodeCallback(CalsaFenActivity activity, String requestTag) {
        this.activity = activity;
        this.requestTag = requestTag;
    }

    @Override // app.http.HttpRequest.StringCallback
    public void onStringResult(long requestId, String strResult) {
        String errorMessage = null;
        if (strResult != null) {
            try {
                SendResult result = new Gson().fromJson(strResult, SendResult.class);
                if (result.Rcode.equals("000")) {
                    activity.logger.logInfo("CalsaFenActivity", "Request result", "---驗證手機認證碼 success---");
                    activity.handler.sendMessage(activity.handler.obtainMessage(2002, "驗證碼驗證成功"));
                    // The logger and accountInfo both get the upper-cased text, so an entry of
                    // a123 is stored as A123.
                    activity.logger.configLog(activity.accountIdEditText.getText().toString().toUpperCase());
                    activity.accountInfo.setID(activity.accountIdEditText.getText().toString().toUpperCase());
                    String phonePrefix = "";
                    // A country code is prefixed only when it is present and not 886. With 852 and
                    // cellphone 91234567 the phone becomes +85291234567; with 886 or an empty
                    // field it stays 91234567.
                    if (activity.countryCodeEdit != null && activity.countryCodeEdit.getText().length() != 0) {
                        String phoneCountry = activity.countryCodeEdit.getText().toString();
                        if (!phoneCountry.isEmpty() && !phoneCountry.equals("886")) {
                            phonePrefix = "+" + activity.countryCodeEdit.getText().toString();
                        }
                    }
                    String phone = phonePrefix + activity.cellphoneEditText.getText().toString();
                    activity.accountInfo.setPhone(phone);
                    // Putting PageIndex into the current intent, finishing, then starting that
                    // intent reopens this same activity at page index 1.
                    Intent intent = activity.getIntent();
                    intent.putExtra("PageIndex", 1);
                    activity.finish();
                    activity.startActivity(intent);
                } else {
                    errorMessage = "驗證手機認證碼失敗：" + result.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "驗證手機認證碼失敗："));
            }
        } else {
            errorMessage = "驗證手機認證碼連線失敗，請稍候再試。";
        }
        // On success errorMessage stays null, so nothing is logged and no 2001 message is sent.
        if (errorMessage != null) {
            LogCenter logger = activity.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestTag, logger, "CalsaFenActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
