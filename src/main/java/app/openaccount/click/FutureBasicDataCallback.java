/*
 * Handles the reply to the futures basic-data query. On Rcode "000", the first object of the JSON
 * array in Meg becomes the customer basic data in the ServiceData singleton. Its Mobile field
 * becomes the stored phone, and 9002 with arg1 4 is posted. Any failure yields one error text,
 * logged under the tag and posted as 2001 with arg1 1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import org.json.JSONArray;

public class FutureBasicDataCallback implements HttpRequest.StringCallback {

    public final OpenOptionActivity activity;
    public final String tag;

    public FutureBasicDataCallback(OpenOptionActivity activity, String tag)
    {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onStringResult(long id, String json) {

        String errorMsg;
        if(json != null)
        {
            try {
                Gson gson = new Gson();
                // A reply without Rcode, or with a Meg that is not JSON array text, throws here or
                // below and is reported through the catch as a query failure.
                SendResult element = gson.fromJson(json, SendResult.class);
                if(element.Rcode.equals("000"))
                {
                    errorMsg = null;
                    activity.sessionManager.logInfo("OpenOptionActivity", "Request result", "---查詢期貨基本資料 success---");
                    JSONArray jsonarray = new JSONArray(element.Meg);
                    if(jsonarray.length() > 0)
                    {
                        OutputData_custBasicData data = gson.fromJson(jsonarray.getJSONObject(0).toString(), OutputData_custBasicData.class);
                        ServiceData serviceData = ServiceData.getInstance();
                        serviceData.custBasicData = data;
                        // The phone is set from the same parsed object, so an empty array leaves
                        // both the basic data and the phone as they were.
                        serviceData.setPhone(data.Mobile);
                    }
                    activity.handler.sendMessage(activity.handler.obtainMessage(9002, 4, 0));
                }
                else
                    errorMsg = "查詢期貨基本資料失敗：" + element.Meg;
            }catch(Exception ex){
                errorMsg = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, "查詢期貨基本資料失敗："));
            }
        }
        else
        {
            errorMsg = "查詢期貨基本資料連線失敗，請稍候再試。";
        }

        if(errorMsg != null)
        {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(sb, tag, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
