/*
 * Handles the click that creates the online account password. If the activity's hint text is
 * empty, it shows a progress dialog and posts a JSON body to sub-service 1, and the response goes
 * to SetPasswordCallback. The body holds the account ID, the password passed through
 * CommonUtils.md5 and function "1". Otherwise it only posts a prompt to the activity's handler.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.view.View;

import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import app.util.CommonUtils;

public class AddOnlinePasswordClickListener implements View.OnClickListener {
    public final CalsaFenActivity activity;

    public AddOnlinePasswordClickListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty hint means the password and its confirmation match
        if (this.activity.passwordHintText.getText().toString().equals("")) {
            this.activity.progressDialog = ProgressDialog.show(this.activity, "", "資料建立中，請稍後...");
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            // The user can dismiss the dialog neither by touching outside it nor with the back
            // key.
            this.activity.progressDialog.setCancelable(false);

            InputData request = new InputData();
            request.idno = this.activity.accountInfo.getID();
            request.password = CommonUtils.md5(this.activity.accountPasswordEditText.getText().toString());
            request.function = "1";
            String requestJson = StringHelpers.inputDataToJson(request);
            String requestURL = this.activity.appSettings.getSubServiceUrl(1);
            HttpRequest addPasswordRequest = StringHelpers.createItemAfterCall(this.activity.logger,
                    "CalsaFenActivity",
                    "addOnlinePW",
                    "---新增線上開戶密碼 Request---",
                    "CalsaFenActivity");
            addPasswordRequest.useBig5 = true;
            addPasswordRequest.setPostRequest(requestURL, requestJson);
            addPasswordRequest.stringCallback = new SetPasswordCallback(this.activity, requestJson);
            // The callback is assigned before start(), so it is already in place when the response
            // arrives.
            addPasswordRequest.start();
        } else {
            // Message 2001 carries the prompt as its obj with both args 0. The upload callbacks in
            // this package send 2001 with arg1 1 for errors and 2 for success.
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2001, 0, 0, "請檢查密碼與確認密碼是否輸入正確"));
        }
    }
}
