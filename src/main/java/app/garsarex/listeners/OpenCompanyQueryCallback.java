/*
 * Handles the reply listing the branch offices available for opening an account. On "000" it
 * empties UnitGroupStore's unitNames and unitValues and has parseUnitGroups fill them from the
 * Message. It then points activity.cityNames at the same unitNames list and posts 9002. Failures
 * are logged without request parameters, since none are held, and posted as 2001.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.http.HttpRequest;
import app.json.unitgroup.UnitGroupStore;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.google.gson.Gson;

public class OpenCompanyQueryCallback implements HttpRequest.StringCallback {
    public final GarsaRexActivity activity;

    public OpenCompanyQueryCallback(final GarsaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStringResult(final long taskId, final String json) {
        String errMsg = null;

        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(json, Outputdata2.class);
                if (outputdata.Code.equals("000")) {
                    activity.logger.logInfo(
                            "GarsaRexActivity",
                            "Request result",
                            "---查詢開戶分公司 success---");
                    // Both lists are emptied before parsing, so after a successful reply they hold
                    // only what parseUnitGroups puts in.
                    UnitGroupStore.unitNames.clear();
                    UnitGroupStore.unitValues.clear();
                    UnitGroupStore.parseUnitGroups(outputdata.Message);
                    // cityNames refers to the same list object, so the clear on a later query also
                    // empties what the activity sees.
                    activity.cityNames = UnitGroupStore.unitNames;
                    activity.handler.sendMessage(activity.handler.obtainMessage(9002));
                } else { // fail
                    errMsg = "查詢開戶分公司失敗：" + outputdata.Message;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "查詢開戶分公司失敗："));
            }
        } else {
            errMsg = "查詢開戶分公司連線失敗，請稍候再試。";
        }

        if (errMsg != null) {
            activity.logger.logError(
                    "GarsaRexActivity",
                    "HttpRequest fail",
                    "error message:" + errMsg);
            Message msg = activity.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            activity.handler.sendMessage(msg);
        }
    }
}
