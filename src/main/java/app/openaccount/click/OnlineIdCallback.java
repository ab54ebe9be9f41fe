/*
 * Handles the reply to the online ID query. On Rcode "000", the ID text in Meg is stored in a
 * singleton chosen by the caller's mode and the matching step message is posted. A missing reply,
 * another Rcode or any exception becomes one error text instead, logged under the tag and posted
 * as 2001 with arg1 1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class OnlineIdCallback implements HttpRequest.StringCallback {
    public final OpenOptionActivity activity;
    /**
     * Compared as the strings "1" and "4"; a null mode would throw on success and be reported as a
     * query failure.
     */
    public final String mode;
    public final String tag;

    public OnlineIdCallback(OpenOptionActivity activity, String mode, String tag)
    {
        this.activity = activity;
        this.mode = mode;
        this.tag = tag;
    }

    @Override
    public void onStringResult(long id, String json) {

        String errorMsg;
        // A null json is taken as a connection failure rather than an empty reply.
        if(json != null)
        {
            try {
                Gson gson = new Gson();
                SendResult element = gson.fromJson(json, SendResult.class);
                // A reply without Rcode throws here and lands in the catch, so it is reported like
                // any other failure.
                if(element.Rcode.equals("000"))
                {
                    errorMsg = null;
                    activity.sessionManager.logInfo("OpenOptionActivity", "Request result", "---查詢OnlineID success---");
                    // Mode "1" stores the ID in GarsaRexAccount and posts 9001; mode "4" stores
                    // it in ServiceData and posts 9002, both with arg1 2. Any other mode stores
                    // nothing and posts neither a step nor an error.
                    if(mode.equals("1"))
                    {
                        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
                        garsaRexAccount.setOnlineID(element.Meg);
                        activity.handler.sendMessage(activity.handler.obtainMessage(9001, 2, 0));
                    }
                    else if(mode.equals("4"))
                    {
                        ServiceData serviceData = ServiceData.getInstance();
                        serviceData.setOnlineID(element.Meg);
                        activity.handler.sendMessage(activity.handler.obtainMessage(9002, 2, 0));
                    }
                }
                else
                    errorMsg = "查詢OnlineID失敗:" + element.Meg;
            }catch (Exception ex){
                errorMsg = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, "查詢OnlineID失敗:"));
            }
        }
        else
        {
            errorMsg = "查詢OnlineID連線失敗，請稍候再試。";
        }

        // errorMsg is set on each path and is null only after a "000" reply.
        if(errorMsg != null)
        {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(sb, tag, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
