/*
 * Handles the reply to the opening-flow status query for the login modes. On Rcode "000", the
 * number in Meg is written into the UserAccount the caller passed in, and a step message is posted
 * whose what code depends on mode. Any failure becomes one error text, logged under the tag and
 * posted as 2001 with arg1 1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;
import app.http.UserAccount;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class StatusQueryCallback implements HttpRequest.StringCallback {

    public final OpenOptionActivity activity;
    public final String mode;
    /**
     * The caller's own object is updated in place, so the caller sees the new status through this
     * shared reference.
     */
    public final UserAccount status;
    public final String tag;

    public StatusQueryCallback(OpenOptionActivity activity, String mode, UserAccount status, String tag)
    {
        this.activity = activity;
        this.mode = mode;
        this.status = status;
        this.tag = tag;
    }

    @Override
    public void onStringResult(long id, String json) {

        String errorMsg;
        if(json != null)
        {
            try {
                Gson gson = new Gson();
                SendResult element = gson.fromJson(json, SendResult.class);
                if(element.Rcode.equals("000"))
                {
                    errorMsg = null;
                    activity.sessionManager.logInfo("OpenOptionActivity", "Request result", "---開戶流程狀態 success---");
                    // Mode "1" posts 9001 and mode "4" posts 9002, both with arg1 3; any other
                    // mode stores nothing and posts nothing, since errorMsg is already null.
                    if(mode.equals("1"))
                    {
                        // Meg must hold a whole number, e.g. "5" sets status 5; text such as "abc"
                        // throws NumberFormatException and is reported by the catch.
                        status.setStatus(Integer.valueOf(element.Meg));
                        activity.handler.sendMessage(activity.handler.obtainMessage(9001, 3, 0));
                    }
                    else if(mode.equals("4"))
                    {
                        status.setStatus(Integer.valueOf(element.Meg));
                        activity.handler.sendMessage(activity.handler.obtainMessage(9002, 3, 0));
                    }
                }
                else
                    errorMsg = "查詢開戶流程失敗：" + element.Meg;
            }catch(Exception ex){
                errorMsg = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, "查詢開戶流程失敗："));
            }
        }
        else
        {
            errorMsg = "查詢開戶流程連線失敗，請稍候再試。";
        }

        if(errorMsg != null)
        {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(sb, tag, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
