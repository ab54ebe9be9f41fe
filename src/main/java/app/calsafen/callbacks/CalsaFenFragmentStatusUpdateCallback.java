/*
 * Handles the reply to a status update. An Rcode of "000" stores the status given at construction
 * into the fragment's accountInfo, and only then is message 9003 posted. Any other Rcode, a parse
 * failure or a null body yields an error text, which is logged with requestTag and posted as
 * message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class CalsaFenFragmentStatusUpdateCallback implements HttpRequest.StringCallback {

	public final CalsaFenFragment fragment;
	/**
	 * The value written to accountInfo on success; it is fixed when the request is made and is not
	 * read from the reply.
	 */
	public final int status;
	public final String requestTag;

	public CalsaFenFragmentStatusUpdateCallback(CalsaFenFragment fragment, int newStat, String requestTag) {
		this.fragment = fragment;
		this.status = newStat;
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
					fragment.logger.logInfo("FuturePresonalProfileFragment", "Request result", "---更新狀態 success---");
					fragment.accountInfo.setStatus(status);
				} else {
					errorMsg = "更新狀態失敗：" + itemsData.Meg;
				}
			} catch (Exception err) {
				// Unlike the other callbacks here, this exception path builds its text with
				// newBuilderWith instead of printStackTraceAndStart.
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.newBuilderWith("更新狀態失敗："));
			}
		} else {
			errorMsg = "更新狀態連線失敗，請稍候再試。";
		}

		if (errorMsg == null) {
			fragment.handler.sendMessage(fragment.handler.obtainMessage(9003));
		} else {
			StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
			// 將 request 及 response 存成log
			StringHelpers.appendAndSend(sb, requestTag, fragment.logger, "FuturePresonalProfileFragment", "HttpRequest fail");
			Message msg = fragment.handler.obtainMessage(2001, 1, 0, errorMsg);
			fragment.handler.sendMessage(msg);
		}
	}

}
