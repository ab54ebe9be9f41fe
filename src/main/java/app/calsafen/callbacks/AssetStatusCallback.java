/*
 * Handles the reply to the asset-status update request. The JSON body is parsed into Outputdata2;
 * a Code of "000" logs success and posts message 9002 to the fragment's handler. Any other outcome
 * becomes an error text, which is logged together with requestTag and posted as message 2001 with
 * arg1 1 and the text as obj.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class AssetStatusCallback implements HttpRequest.StringCallback {

	public final CalsaFenFragment fragment;
	public final String requestTag;

	public AssetStatusCallback(CalsaFenFragment fragment, String requestTag) {
		this.fragment = fragment;
		this.requestTag = requestTag;
	}

	@Override
	public void onStringResult(long requestID, String data) {

		// Left unassigned so the compiler checks that every branch below sets it; a null value
		// after the try means success.
		String errorMsg;
		if (data != null) {
			try {
				Gson gson = new Gson();
				//請指定您要解析之資料型態***********************************
				Outputdata2 itemsData = gson.fromJson(data, Outputdata2.class);
				// A null parse result or a missing Code throws here, and the catch turns that into
				// an error text.
				if (itemsData.Code.equals("000")) {
					fragment.logger.logInfo("FuturePresonalProfileFragment", "Request result", "---資產狀況更新 success---");
					fragment.handler.sendMessage(fragment.handler.obtainMessage(9002));
					errorMsg = null;
				} else {
					errorMsg = "資產狀況更新失敗：" + itemsData.Message;
				}
			} catch (Exception err) {
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.printStackTraceAndStart(err, "資產狀況更新失敗："));
			}
		} else {
			errorMsg = "資產狀況更新連線失敗，請稍候再試。";
		}

		// 以dialog秀出結果
		if (errorMsg != null) {
			StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
			// 將 request 及 response 存成log
			StringHelpers.appendAndSend(sb, requestTag, fragment.logger, "FuturePresonalProfileFragment", "HttpRequest fail");
			Message msg = fragment.handler.obtainMessage(2001, 1, 0, errorMsg);
			fragment.handler.sendMessage(msg);
		}
	}

}
