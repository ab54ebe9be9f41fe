/*
 * Handles the reply to the request for a phone verification code. On Rcode "000" it sets the
 * activity's smsVerified flag, posts message 9005 and then a 2001 success notice with arg1 2. In
 * test mode a second 2001 notice with arg1 2 carries the Meg from the reply. Errors are logged
 * with requestTag and posted as 2001 with arg1 1, the value the other callbacks here also use for
 * failures.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.Objects;

public class VerifyCodeCallback implements HttpRequest.StringCallback {

	public final CalsaFenActivity activity;
	public final String requestTag;
	
	public VerifyCodeCallback(CalsaFenActivity activity, String requestTag) {
		this.activity = activity;
		this.requestTag = requestTag;
	}

	@Override
	public void onStringResult(long requestID, String data) {

		String errorMsg = null;
		if (data != null) {
			try {
				Gson gson = new Gson();
				// 請指定您要解析之資料型態***********************************
				SendResult itemsData = gson.fromJson(data, SendResult.class);
				if (itemsData.Rcode.equals("000")) {
					activity.logger.logInfo("CalsaFenActivity", "Request result", "---取得手機認證碼 success---");
					// Set before any message is posted, so the handling of 9005 and of the notices
					// already sees it as true.
					activity.smsVerified = true;
					activity.handler.sendMessage(activity.handler.obtainMessage(9005));
					activity.handler.sendMessage(activity.handler.obtainMessage(2001, 2, 0, "驗證碼發送成功！"));
					Objects.requireNonNull(AppConfig.getInstance());
					// Messages to one handler are delivered in send order, so this test-mode
					// notice arrives after the success notice.
					if (AppConfig.testMode) {
						Message msg = activity.handler.obtainMessage(2001, 2, 0, itemsData.Meg);
						activity.handler.sendMessage(msg);
					}
				} else {
					errorMsg = "取得手機認證碼失敗：" + itemsData.Meg;
				}
			} catch (Exception err) {
				// Also reached when parsing yields null or Rcode is absent, because the equals
				// call then throws.
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.printStackTraceAndStart(err, "取得手機認證碼失敗："));
			}
		} else {
			errorMsg = "取得手機認證碼連線失敗，請稍候再試。";
		}

		if (errorMsg != null) {
			StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
			// 將 request 及 response 存成log
			StringHelpers.appendAndSend(sb, requestTag, activity.logger, "CalsaFenActivity", "HttpRequest fail");
			Message msg = activity.handler.obtainMessage(2001, 1, 0, errorMsg);
			activity.handler.sendMessage(msg);
		}

	}

}
