/*
 * On click, shows a progress dialog that cannot be cancelled and starts two POST requests. The
 * first queries the futures customer data at sub-service 17 and is answered by CustBasicCallback.
 * The second queries the images already uploaded at sub-service 11 and is answered by
 * UploadCredentialsCallback. Each body carries only an online ID. The first takes it from the
 * ServiceData singleton, the second from the fragment's userInfo. Both callbacks get the same
 * fragment and their own request JSON.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.view.View;

import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.http.UserAccount;
import app.strings.StringHelpers;

public class UploadCredentialsClickListener implements View.OnClickListener {
    public final UploadCredentialsFragment fragment;

    public UploadCredentialsClickListener(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
        this.fragment.progressDialog.setMessage("資料上傳中...");
        this.fragment.progressDialog.setCancelable(false);
        this.fragment.progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown only while the activity is not finishing, since showing a dialog on
        // a finishing activity can fail. The requests are sent either way.
        if (!this.fragment.getActivity().isFinishing()) {
            this.fragment.progressDialog.show();
        }
        // First request: basic futures customer data
        UploadCredentialsFragment uploadCredentialsFragment = this.fragment;
        UserAccount serviceData = ServiceData.getInstance();
        InputData inputData = new InputData();
        inputData.onlineid = serviceData.getOnlineID();
        String requestJson = StringHelpers.inputDataToJson(inputData);
        String requestURL = AppConfig.getInstance().getSubServiceUrl(17);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(uploadCredentialsFragment.logger,
                "FutureUploadCredentialsFragment",
                "queryFutureCustData",
                "---查詢期貨基本資料 Request---",
                "FutureUploadCredentialsFragment");
        httpRequest.useBig5 = true;
        httpRequest.setPostRequest(requestURL, requestJson);
        httpRequest.stringCallback = new CustBasicCallback(uploadCredentialsFragment, requestJson);
        httpRequest.start();
        // Second request: images already uploaded
        uploadCredentialsFragment = this.fragment;
        requestURL = AppConfig.getInstance().getSubServiceUrl(11);
        InputData data = new InputData();
        data.onlineid = uploadCredentialsFragment.userInfo.getOnlineID();
        requestJson = StringHelpers.inputDataToJson(data);
        HttpRequest httpRequest2 = StringHelpers.createItemAfterCall(uploadCredentialsFragment.logger,
                "FutureUploadCredentialsFragment",
                "queryUploadedImage",
                "---查詢已上傳圖片 Request---",
                "FutureUploadCredentialsFragment");
        httpRequest2.useBig5 = true;
        httpRequest2.setPostRequest(requestURL, requestJson);
        httpRequest2.stringCallback = new UploadCredentialsCallback(uploadCredentialsFragment, requestJson);
        httpRequest2.start();
    }
}
