/*
 * Handles the reply to the futures asset-status query. On success, Meg carries a JSON array whose
 * first object is stored in the ServiceData singleton, and then 9002 with arg1 5 is posted to the
 * activity's handler. Every failure ends as one error text: no reply, an Rcode other than "000",
 * or a parse error. That text is logged under the tag and posted as 2001 with arg1 1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custAssetData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import org.json.JSONArray;

public class FutureAssetDataCallback implements HttpRequest.StringCallback {

    public final OpenOptionActivity activity;
    public final String tag;

    public FutureAssetDataCallback(OpenOptionActivity activity, String tag)
    {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onStringResult(long id, String json) {

        String errorMsg;
        // A null json means the request itself failed, so the connection-failure text is used.
        if(json != null)
        {
            try {
                Gson gson = new Gson();
                SendResult element = gson.fromJson(json, SendResult.class);
                if(element.Rcode.equals("000"))
                {
                    errorMsg = null;
                    activity.sessionManager.logInfo("OpenOptionActivity", "Request result", "---查詢期貨資產狀況 success---");
                    JSONArray jsonarray = new JSONArray(element.Meg);
                    // An empty array stores nothing and keeps any earlier asset data, yet the step
                    // message below is still posted; items after the first are ignored.
                    if(jsonarray.length() > 0)
                    {
                        OutputData_custAssetData data = gson.fromJson(jsonarray.getJSONObject(0).toString(), OutputData_custAssetData.class);
                        ServiceData.getInstance().custAssetData = data;
                    }
                    activity.handler.sendMessage(activity.handler.obtainMessage(9002, 5, 0));
                }
                else
                    errorMsg = "查詢期貨資產狀況失敗：" + element.Meg;
            }catch (Exception ex){
                errorMsg = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, "查詢期貨資產狀況失敗："));
            }
        }
        else
        {
            errorMsg = "查詢期貨資產狀況連線失敗，請稍候再試。";
        }

        // errorMsg is assigned on every path and stays null only on success.
        if(errorMsg != null)
        {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(sb, tag, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
