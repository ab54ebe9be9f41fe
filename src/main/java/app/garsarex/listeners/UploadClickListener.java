/*
 * Handles the submit on the credential upload screen. When the shared GarsaRexAccount has open
 * status 1 or -1, uploadedFlags 0, 1, 2 and 4 must all be true. It then posts an open-status
 * update with OnlineStatus "2" for the account's OnlineID and hands the reply to
 * UploadStatusCallback. With any other status it skips the checks and moves the activity's pager
 * to the personalData page.
 */
package app.garsarex.listeners;

import android.view.View;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;

public class UploadClickListener implements View.OnClickListener {

    public final UploadCredentialsFragment fragment;

    public UploadClickListener(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
        if (garsaRexAccount.GetOpenStatus() == 1 || garsaRexAccount.GetOpenStatus() == -1) {

            // Index 3 is not part of this condition, so that upload is not required to proceed.
            if (fragment.uploadedFlags[0] && fragment.uploadedFlags[1] && fragment.uploadedFlags[2] && fragment.uploadedFlags[4]) {

                // Index 13 selects both the gateway URL and the program path.
                final String url = fragment.manager.getGatewayUrl(13);
                GarsaRexAccount openAccount = GarsaRexAccount.getInstance();
                EddaInputData data = new EddaInputData();
                data.Program = fragment.manager.getEddaPath(13);
                data.OnlineID = openAccount.getOnlineID();
                data.OnlineStatus = "2";
                data.ClientIP = fragment.manager.getLocalIp();
                String params = StringHelpers.eddaDataToJson(data);
                HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "UploadCredentialsFragment",
                        "changeOpenStatus(2)", "---開戶狀態更新 Request---",
                        "UploadCredentialsFragment");
                request.setPostRequest(url, params);
                // The callback gets the same params so that it can log the request body if the
                // update fails.
                request.stringCallback = new UploadStatusCallback(fragment, params);
                request.start();

            } else {
                // The flags are checked in the same order as the condition above, so only the
                // first missing upload is reported. For example, with flags 0 and 2 missing, only
                // the warning for index 0 appears.
                if (!fragment.uploadedFlags[0]) {
                    CommonUtils.showAlertDialog(0, "Warning", "請上傳身份證正面照片", fragment.getActivity());
                } else if (!fragment.uploadedFlags[1]) {
                    CommonUtils.showAlertDialog(0, "Warning", "請上傳身份證背面照片", fragment.getActivity());
                } else if (!fragment.uploadedFlags[2]) {
                    CommonUtils.showAlertDialog(0, "Warning", "請上傳第二證件正面照片", fragment.getActivity());
                } else if (!fragment.uploadedFlags[4]) {
                    CommonUtils.showAlertDialog(0, "Warning", "請上傳手持身份證照片", fragment.getActivity());
                }
            }
        } else {
            // The cast needs the fragment to be hosted by OnlineOpeningActivity; any other host
            // throws ClassCastException here.
            OnlineOpeningActivity activity = (OnlineOpeningActivity) fragment.getActivity();
            StringHelpers.postToPager(activity, "personalData", activity.viewPager, "personalData");
        }
    }

}
