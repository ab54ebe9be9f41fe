/*
 * Handles the reply to the query on whether the user already has an online account-opening
 * password. An Rcode of "000" with Meg "Y" becomes a message sending the user to log in, while
 * "000" with any other Meg moves on to CalsaFenActivity.requestSecurityCode. Every error text is
 * logged with requestTag and posted as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class OpenPasswordCallback implements HttpRequest.StringCallback {
	
	public final CalsaFenActivity activity;
	public final String requestTag;
	
	public OpenPasswordCallback(CalsaFenActivity activity, String requestTag) {
		this.activity = activity;
		this.requestTag = requestTag;
	}

	@Override
	public void onStringResult(long requestID, String data) {

		String errorMsg = null;
		if (data != null) {
			try {
				Gson gson = new Gson();
				//請指定您要解析之資料型態***********************************
				SendResult itemsData = gson.fromJson(data, SendResult.class);
				if (itemsData.Rcode.equals("000")) {
					activity.logger.logInfo("CalsaFenActivity", "Request result", "---查詢是否有線上開戶密碼 success---");
					// Here Meg carries the answer rather than a message; a null Meg throws and is
					// reported through the catch.
					if (itemsData.Meg.equals("Y")) {
						// Treated as an error so it takes the same logging and dialog path and the
						// flow stops here.
						errorMsg = "您已有申請過線上開戶，請先至登入頁面登入。";
					} else {
						CalsaFenActivity.requestSecurityCode(activity);
					}
				} else {
					errorMsg = "查詢是否有線上開戶密碼失敗："+ itemsData.Meg;
				}
			} catch (Exception err) {
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.printStackTraceAndStart(err, "查詢是否有線上開戶密碼失敗："));
			}
		} else {
			errorMsg = "查詢是否有線上開戶密碼連線失敗，請稍候再試。";
		}

		if (errorMsg != null) {
			StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
			//將 request 及 response 存成log
			StringHelpers.appendAndSend(sb, requestTag, activity.logger, "CalsaFenActivity", "HttpRequest fail");
			Message msg = activity.handler.obtainMessage(2001, 1, 0, errorMsg);
			activity.handler.sendMessage(msg);
		}

	}

}
