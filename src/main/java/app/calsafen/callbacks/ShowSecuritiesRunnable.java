/*
 * Runnable that shows CalsaFenActivity's sales screen and loads option list 3 whatever the
 * errorCode is. For errorCode 1 it also adds the branch setup views and sends a securities query
 * built from the account ID. The reply to that query goes to SecuritiesInfoCallback.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ShowSecuritiesRunnable implements Runnable {

    public ShowSecuritiesRunnable(CalsaFenActivity a){
        activity = a;
    }

    @Override
    public void run() {
        // Only openType 1 gets branch selection, option lists 1 and 2, and the sub-service 29
        // query handled by SecuritiesInfoCallback.
        if (activity.accountInfo.errorCode == 1) {
            activity.salesTitleText.setText("設定開戶分公司");
            activity.headLayout.setVisibility(View.GONE);
            activity.branchLayout.setVisibility(View.VISIBLE);
            CalsaFenActivity.loadOptions(activity, "1");
            CalsaFenActivity.loadOptions(activity, "2");
            // query the securities account data for this ID
            InputData inputData = new InputData();
            inputData.idno = activity.accountInfo.getID();
            String json = StringHelpers.inputDataToJson(inputData);
            String subServiceUrl = activity.appSettings.getSubServiceUrl(29);
            HttpRequest request = StringHelpers.createItemAfterCall(activity.logger,
                    "CalsaFenActivity", "querySecuritiesDatas", "---查詢證券基本資料 Request---", "CalsaFenActivity");
            request.useBig5 = true;
            request.setPostRequest(subServiceUrl, json);
            // The callback receives the request JSON as well as the activity.
            request.stringCallback = new SecuritiesInfoCallback(activity, json);
            request.start();
        }
        // These two steps run for every errorCode; when errorCode is 1 they come after the branch
        // setup and the query.
        activity.salesScrollView.setVisibility(View.VISIBLE);
        CalsaFenActivity.loadOptions(activity, "3");
    }

    public final CalsaFenActivity activity;
}
