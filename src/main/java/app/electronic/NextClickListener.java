/*
 * Handles the next button on the upload screen. When all three entries of uploadedFlags are true,
 * it shows or reuses the progress dialog and builds a request from the user ID, online ID and
 * token in AppState plus config values. It then posts that request with UploadImageCallback.
 * Otherwise it raises one warning alert for the first upload that is still missing.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.google.gson.Gson;

public class NextClickListener implements View.OnClickListener {
    public final UploadIdentifyFragment fragment;
    public NextClickListener(UploadIdentifyFragment f) {
        fragment = f;
    }
    // 下一步
    @Override
    public void onClick(View v) {
        // As the alert texts show, index 0 is the ID front photo, index 1 the back photo and index
        // 2 the upper-body photo holding the ID.
        if (fragment.uploadedFlags[0] == true && fragment.uploadedFlags[1] == true && fragment.uploadedFlags[2] == true) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) fragment.progressDialog.setMessage("資料查詢中，請稍候...");
            else {
                fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                fragment.progressDialog.setMessage("資料查詢中，請稍候...");
                fragment.progressDialog.setCancelable(false);
                if (!fragment.getActivity().isFinishing()) fragment.progressDialog.show();
            }

            String url = fragment.appConfig.getGatewayAshxUrl();

            RequestSendData requestSendData = new RequestSendData();
            requestSendData.IDNO = AppState.getInstance().userId;
            requestSendData.OnlineID = AppState.getInstance().onlineId;
            requestSendData.clientip = fragment.appConfig.getLocalIp();
            // The token is read from AppState at click time, so it is whatever the last token
            // reply stored.
            requestSendData.token = AppState.getInstance().token;
            requestSendData.Program = fragment.appConfig.getAccountPath(17);

            // The request is serialized directly with Gson. The logger and log strings go to
            // createItemAfterCall, and the URL and body are attached afterwards through
            // setPostRequest.
            String jsonStr = new Gson().toJson(requestSendData);
            HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "UploadIdentifyFragment", "UpdateImageCompeleted", "---上傳圖片完成 Request---", "UploadIdentifyFragment");
            request.setPostRequest(url, jsonStr);

            // The callback gets the same JSON, so it can log the request it belongs to.
            request.stringCallback = new UploadImageCallback(fragment, jsonStr);
            request.start();
        } else {
            // The flags are checked in index order, so one tap shows only one alert: the one for
            // the lowest index still false.
            if (fragment.uploadedFlags[0] == false) CommonUtils.showAlertDialog(0, "Warning", "請上傳身分證正面照片", fragment.getActivity());
            else if (fragment.uploadedFlags[1] == false) CommonUtils.showAlertDialog(0, "Warning", "請上傳身分證背面照片", fragment.getActivity());
            else if (fragment.uploadedFlags[2] == false) CommonUtils.showAlertDialog(0, "Warning", "請上傳含上半身且手持證件照片", fragment.getActivity());
        }
    }
}
