/*
 * Handles the reply to the futures qualification query for CalsaFenActivity. On Rcode "000" it
 * logs and moves on by calling CalsaFenActivity.checkOnlinePassword, without posting a message.
 * Otherwise the error text is logged with requestTag and posted to the activity's handler as
 * message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class FutureSpecCallback implements HttpRequest.StringCallback {

	public final CalsaFenActivity activity;
	public final String requestTag;
	
	public FutureSpecCallback(CalsaFenActivity activity, String requestTag) {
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
					activity.logger.logInfo("CalsaFenActivity", "Request result", "---查詢期貨資格 success---");
					// The next step is started only from here, so a failed query ends the flow at
					// the error message.
					CalsaFenActivity.checkOnlinePassword(activity);
				} else {
					errorMsg = "查詢期貨資格失敗：" + itemsData.Meg;
				}
			} catch (Exception err) {
				// Also covers a null parse result or a missing Rcode, because the equals call
				// above then throws.
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.printStackTraceAndStart(err, "查詢期貨資格失敗："));
			}
		} else {
			errorMsg = "查詢期貨資格連線失敗，請稍候再試。";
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
