/*
 * On click, shows a progress dialog and sends an account-creation request to the gateway URL. The
 * request is built from the activity's form fields and the GarsaRexAccount singleton.
 * AddAccountCallback handles the reply and also receives the same JSON, so it has the request at
 * hand. The dialog is kept on the activity as progressDialog.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.view.View;

import app.http.HttpRequest;
import app.json.unitgroup.UnitGroupStore;
import app.strings.StringHelpers;
import app.util.CommonUtils;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

public class GarsaRexSubmitListener implements View.OnClickListener {
    public final GarsaRexActivity activity;

    public GarsaRexSubmitListener(GarsaRexActivity garsaRexActivity) {
        this.activity = garsaRexActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The dialog is skipped when the activity is finishing, but the request below is still
        // sent.
        if (!this.activity.isFinishing()) {
            GarsaRexActivity garsaRexActivity = this.activity;
            garsaRexActivity.progressDialog = ProgressDialog.show(garsaRexActivity, "", "資料建立中，請稍後...");
        }
        GarsaRexAccount.getInstance();
        GarsaRexActivity garsaRexActivity2 = this.activity;
        GarsaRexAccount garsaRexAccountInstance = GarsaRexAccount.getInstance();
        String requestUrl = garsaRexActivity2.config.getGatewayUrl(1);
        EddaInputData eddaInputData = new EddaInputData();
        eddaInputData.Program = garsaRexActivity2.config.getEddaPath(1);
        eddaInputData.IDNO = garsaRexAccountInstance.getOOID();
        // Only the MD5 digest of the entered password goes into the request, not the typed text.
        eddaInputData.Password = CommonUtils.md5(garsaRexActivity2.pwEditText.getText().toString());
        eddaInputData.Phone = garsaRexAccountInstance.getOOPhone();
        eddaInputData.OpenKind = "16";
        eddaInputData.CustType = "1";
        // The branch spinner's position indexes UnitGroupStore.optionValues, so the spinner must
        // list its options in that same order.
        eddaInputData.Unit = UnitGroupStore.optionValues.get(garsaRexActivity2.branchSpinner.getSelectedItemPosition());
        eddaInputData.ClientIP = garsaRexActivity2.config.getLocalIp();
        // A selected visit value of "3" is sent as convenienttime "4". Every other value from
        // visitValues is sent unchanged.
        if (garsaRexActivity2.visitValues[garsaRexActivity2.visitSpinner.getSelectedItemPosition()].equals("3")) {
            eddaInputData.convenienttime = "4";
        } else {
            eddaInputData.convenienttime = garsaRexActivity2.visitValues[garsaRexActivity2.visitSpinner.getSelectedItemPosition()];
        }
        String requestJson = StringHelpers.eddaDataToJson(eddaInputData);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(garsaRexActivity2.logger, "GarsaRexActivity", "addAccount", "---新增開戶資料 Request---", "GarsaRexActivity");
        httpRequest.setPostRequest(requestUrl, requestJson);
        httpRequest.stringCallback = new AddAccountCallback(garsaRexActivity2, requestJson);
        httpRequest.start();
    }
}
