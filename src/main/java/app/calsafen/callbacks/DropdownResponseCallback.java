/*
 * Handles the reply to a dropdown-list query for one of three categories, chosen by dropdownType
 * "1", "2" or "3". When Rcode is "000", the Meg field is parsed as a JSON array of items and
 * stored in DdlCache; for cities and visit times the items are also copied into activity fields.
 * After that it either reports the failure through CalsaFenActivity.reportDropdownFailure or posts
 * message 9001 with the type number as arg. Visit times never fail, because they fall back to
 * resource arrays. A null result logs the request JSON and posts error alert 2001.
 */
package app.calsafen.callbacks;

import app.ddl.DdlCache;
import app.ddl.StringPairList;
import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DropdownResponseCallback implements HttpRequest.StringCallback {
    public final CalsaFenActivity activity;
    public final String dropdownType;
    /**
     * The JSON body that was sent with the query, kept only so it can be logged when the
     * connection fails.
     */
    public final String requestJson;

    public DropdownResponseCallback(CalsaFenActivity activity, String dropdownType, String requestJson) {
        this.activity = activity;
        this.dropdownType = dropdownType;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String result) {
        // Filled only in the visit-time fallback path below.
        String[] visitTimeNames = null;
        String[] visitTimeValues;

        if (result != null) {
            boolean success = false;
            try {
                Gson gson = new Gson();
                SendResult send = gson.fromJson(result, SendResult.class);
                // Any other Rcode leaves success false. A null Rcode or malformed JSON throws, is
                // caught below and has the same effect.
                if (send.Rcode.equals("000")) {
                    activity.logger.logInfo("CalsaFenActivity", "Request result", "---查詢下拉選單 success---");
                    OutputData_ddlFormat[] ddlOutput = gson.fromJson(send.Meg, OutputData_ddlFormat[].class);
                    ArrayList<OutputData_ddlFormat> ddlList = new ArrayList<OutputData_ddlFormat>();
                    for (int i = 0; i < ddlOutput.length; i++) {
                        ddlList.add(ddlOutput[i]);
                    }

                    if (dropdownType.equals("1")) { // 城市名稱
                        DdlCache.putCategory("city", ddlList);
                        // The branch list may have come first: the city lookup is built again
                        // with this list, or no securities branch finds its city.
                        DdlCache.rebuildLookups();
                        // Cleared before refilling, so a repeated reply replaces the city names
                        // instead of appending duplicates.
                        activity.cityNames.clear();
                        for (int i = 0; i < ddlList.size(); i++) {
                            activity.cityNames.add(ddlList.get(i).DDL_ITEM);
                        }
                    } else if (dropdownType.equals("2")) { // 分行名稱
                        DdlCache.putCategory("branch", ddlList);
                        DdlCache.rebuildLookups();
                    } else if (dropdownType.equals("3")) { // 臨櫃時間
                        DdlCache.putCategory("visittime", ddlList);
                        // A new list replaces the old one each time, so earlier options never
                        // carry over.
                        activity.visitTimeOptions = new StringPairList();
                        for (int i = 0; i < ddlList.size(); i++) {
                            activity.visitTimeOptions.add(ddlList.get(i).DDL_ITEM, ddlList.get(i).DDL_VALUE);
                        }
                    }
                    success = true;
                }  else {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // The outcome is reported after the try, so for types 1 to 3 the activity hears
            // exactly once, whether parsing succeeded, failed or threw.
            if (dropdownType.equals("1")) {
                // A successful reply that has no cities still counts as a failure. An empty branch
                // list below, by contrast, counts as success.
                if(!success || activity.cityNames.size() == 0){
                    CalsaFenActivity.reportDropdownFailure(activity, "1");
                }else{
                    StringHelpers.sendIntMessage(1, activity.handler, 9001);
                }
            }else if(dropdownType.equals("2")) {
                if(!success){
                    CalsaFenActivity.reportDropdownFailure(activity, "2");
                }else {
                    StringHelpers.sendIntMessage(2, activity.handler, 9001);
                }
            }else if(dropdownType.equals("3")) {
                // The fallback pairs the visit_time_name and visit_time_value arrays by index. The
                // values array must therefore be at least as long as the names array, or an index
                // exception is thrown here.
                if(!success || activity.visitTimeOptions.size() == 0){
                    visitTimeNames = activity.getResources().getStringArray(R.array.visit_time_name);
                    visitTimeValues = activity.getResources().getStringArray(R.array.visit_time_value);
                    for (int i = 0; i < visitTimeNames.length; i++) {
                        activity.visitTimeOptions.add(visitTimeNames[i], visitTimeValues[i]);
                    }
                }
                // Posted in every case, because the fallback guarantees that options are
                // available.
                StringHelpers.sendIntMessage(3, activity.handler, 9001);
            }
        } else {
            // A null result means the connection itself failed, so there is no server code to
            // check.
            LogCenter logCenter = activity.logger;
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWith("error message:連線失敗，請稍候再試。, json:"),
                    requestJson, logCenter, "CalsaFenActivity", "HttpRequest fail");
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(2001, 1, 0, "連線失敗，請稍候再試。"));
        }
    }
}
