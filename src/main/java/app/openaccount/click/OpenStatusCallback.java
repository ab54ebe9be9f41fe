/*
 * Turns the opening-flow status reply into account state. The outer Outputdata2 is checked for
 * Code "000", and its Message text is parsed again as an array of status records. Each record is
 * then copied into the GarsaRexAccount singleton before the handler is told to move on.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaQueryStatusResult;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

/**
 * Handles the reply to the opening-flow status query. Success fills the GarsaRexAccount
 * singleton and posts 9003 with arg1 3; every failure posts 2001 with the error text.
 */
public class OpenStatusCallback implements HttpRequest.StringCallback {

    public final OpenOptionActivity activity;
    public final String tag;

    public OpenStatusCallback(OpenOptionActivity activity, String tag)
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
                Outputdata2 element = gson.fromJson(json, Outputdata2.class);

                if(element.Code.equals("000"))
                {
                    errorMsg = null;

                    activity.sessionManager.logInfo("OpenOptionActivity", "Request result", "---開戶流程狀態查詢 success---");
                    // Message holds JSON inside JSON, so it takes a second Gson parse; a reply
                    // missing Code throws above and is reported by the catch.
                    EddaQueryStatusResult[] statusResult = gson.fromJson(element.Message, EddaQueryStatusResult[].class);

                    // Each record overwrites the same singleton fields, so with several records
                    // the last one wins, and an empty array stores nothing yet still posts the
                    // step message.
                    for (EddaQueryStatusResult openingSystemStatus : statusResult) {
                        // A non-numeric OnlineStatus throws NumberFormatException, which the catch
                        // reports as a query failure; records before the bad one have already been
                        // written by then.
                        int openStatus = Integer.parseInt(openingSystemStatus.OnlineStatus);
                        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();

                        garsaRexAccount.SetOpenStatusMsg(openingSystemStatus.OnlineStatusDesc);

                        garsaRexAccount.SetOpenStatus(openStatus);
                        garsaRexAccount.setBindType(openingSystemStatus.Binding);
                        // Account type is 1 only for IsIPS exactly "Y"; null or any other value
                        // gives 0, e.g. "N" or "y" both give 0.
                        garsaRexAccount.setAccountType((openingSystemStatus.IsIPS != null && openingSystemStatus.IsIPS.equals("Y")) ? 1 : 0);
                    }

                    activity.handler.sendMessage(activity.handler.obtainMessage(9003, 3, 0));
                }
                else
                    errorMsg = "開戶流程狀態查詢失敗：" + element.Message;
            }catch (Exception ex){
                errorMsg = StringHelpers.printStackTraceAndStart(ex, "開戶流程狀態查詢失敗：").append(ex.getMessage()).toString();
            }
        }
        else
        {
            errorMsg = "開戶流程狀態查詢連線失敗，請稍候再試。";
        }

        if(errorMsg != null)
        {
            StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(sb, tag, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
