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
        if (!this.activity.isFinishing()) {
            GarsaRexActivity garsaRexActivity = this.activity;
            garsaRexActivity.docUploadFragment = ProgressDialog.show(garsaRexActivity, "", "資料建立中，請稍後...");
        }
        GarsaRexAccount.getInstance();
        GarsaRexActivity garsaRexActivity2 = this.activity;
        GarsaRexAccount garsaRexAccountInstance = GarsaRexAccount.getInstance();
        String requestUrl = garsaRexActivity2.toolbar.getServiceUrl(1);
        EddaInputData eddaInputData = new EddaInputData();
        eddaInputData.Program = garsaRexActivity2.toolbar.getServiceProgram(1);
        eddaInputData.IDNO = garsaRexAccountInstance.getOOID();
        eddaInputData.Password = CommonUtils.md5(garsaRexActivity2.previousBackground.getText().toString());
        eddaInputData.Phone = garsaRexAccountInstance.getOOPhone();
        eddaInputData.OpenKind = "16";
        eddaInputData.CustType = "1";
        eddaInputData.Unit = UnitGroupStore.optionValues.get(garsaRexActivity2.tags.getSelectedItemPosition());
        eddaInputData.ClientIP = garsaRexActivity2.toolbar.getClientIp();
        if (garsaRexActivity2.convenientTimeValues[garsaRexActivity2.openAccountCache.getSelectedItemPosition()].equals("3")) {
            eddaInputData.convenienttime = "4";
        } else {
            eddaInputData.convenienttime = garsaRexActivity2.convenientTimeValues[garsaRexActivity2.openAccountCache.getSelectedItemPosition()];
        }
        String requestJson = StringHelpers.eddaDataToJson(eddaInputData);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(garsaRexActivity2.logCenter, "GarsaRexActivity", "addAccount", "---新增開戶資料 Request---", "GarsaRexActivity");
        httpRequest.setPostRequest(requestUrl, requestJson);
        httpRequest.stringCallback = new AddAccountCallback(garsaRexActivity2, requestJson);
        httpRequest.start();
    }
}
