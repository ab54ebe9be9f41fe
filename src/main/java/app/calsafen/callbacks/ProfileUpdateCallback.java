/*
 * Handles the reply to the basic profile update. On a Code of "000" it logs success and chains to
 * the asset step: the key made of the account ID plus :FutureAssetData is signed through
 * TwidWebHelper, and SignedDataCallback receives the result. Any other Code, a thrown exception or
 * a null body becomes an error text, which is logged with requestTag and posted as message 2001
 * with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Message;

import app.cert.TwidWebHelper;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class ProfileUpdateCallback implements HttpRequest.StringCallback {

	public final CalsaFenFragment fragment;
	public final String requestTag;

	public ProfileUpdateCallback(CalsaFenFragment fragment, String requestTag) {
		this.fragment = fragment;
		this.requestTag = requestTag;
	}

	@Override
	public void onStringResult(long requestID, String data) {

		String errorMsg;
		if (data != null) {
			try {
				Gson gson = new Gson();
				//請指定您要解析之資料型態***********************************
				Outputdata2 itemsData = gson.fromJson(data, Outputdata2.class);
				if (itemsData.Code.equals("000")) {
					fragment.logger.logInfo("FuturePresonalProfileFragment", "Request result", "---基本資料更新 success---");
					// 接著讀取資產資料
					String assetKey = fragment.accountInfo.getID() + ":FutureAssetData";
					(fragment.requestHelper = TwidWebHelper.getInstance(fragment.getActivity())).signPkcs7(assetKey, new SignedDataCallback(fragment, assetKey));
					// Cleared only after signing has been started, so no error dialog follows a
					// chain that started normally.
					errorMsg = null;
				} else {
					errorMsg = "基本資料更新失敗：" + itemsData.Message;
				}
			} catch (Exception err) {
				errorMsg = StringHelpers.appendExceptionMessage(err, StringHelpers.printStackTraceAndStart(err, "基本資料更新失敗："));
			}
		} else {
			errorMsg = "基本資料更新連線失敗，請稍候再試。";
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
