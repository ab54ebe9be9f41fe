/*
 * Parses the reply to the eDDA account-status query and reports the outcome to the fragment
 * through its messageHandler. On success, each returned entry updates the GarsaRexAccount
 * singleton and may post 9006 or 9007. Once every entry is processed, 9002 carries the whole
 * array. A null reply, a non-"000" code or any exception during parsing sets messageFromServer
 * instead. That message is logged together with the url and posted as 2001 with arg1 set to 1.
 */
package app.garsarex.listeners;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaQueryStatusResult;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

/**
 * Handles the eDDA status query. Code "000" means success, and Message then holds a JSON array of
 * entries that are copied into GarsaRexAccount.
 */
public class EddaStatusCallback implements HttpRequest.StringCallback {
    public final HandVisitFragment f;
    public final String url;

    public EddaStatusCallback(HandVisitFragment handVisitFragment, String url) {
        f=handVisitFragment;
        this.url =url;
    }

    @Override
    public void onStringResult(long id, String json) {
        String messageFromServer = null;
        if(json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 out = gson.fromJson(json, Outputdata2.class);
                // Message is a JSON string nested inside the outer JSON, so it is parsed a second
                // time into the result array.
                if (out.Code.equals("000")) {
                    f.logger.logInfo("HandVisitFragment", "Request result", "---eDDA開戶流程狀態查詢 success---");
                    EddaQueryStatusResult[] ret = gson.fromJson(out.Message, EddaQueryStatusResult[].class);
                    for (int i = 0; i < ret.length; i++) {
                        String openKind = ret[i].OpenKind;
                        int openStatus = Integer.parseInt(ret[i].OnlineStatus);
                        // Every entry writes the same singleton, so with several entries the
                        // status, description and bind type of the last one remain.
                        GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
                        garsaRexAccount.SetOpenStatusMsg(ret[i].OnlineStatusDesc);
                        garsaRexAccount.SetOpenStatus(openStatus);
                        garsaRexAccount.setBindType(ret[i].Binding);
                        // An exception thrown inside this loop, for example from Integer.parseInt
                        // on a non-numeric OnlineStatus, jumps to the catch below, so 9002 is
                        // never posted.
                        if (ret[i].OpenAccountPDF.equals("Y")) {
                            f.messageHandler.sendMessage(f.messageHandler.obtainMessage(9006));
                        }
                        if (ret[i].LedgerPDF.equals("Y")) {
                            f.messageHandler.sendMessage(f.messageHandler.obtainMessage(9007));
                        }
                    }
                    f.messageHandler.sendMessage(f.messageHandler.obtainMessage(9002, ret));
                } else {
                    messageFromServer = "開戶流程狀態查詢失敗：" + out.Message;
                }
            } catch (Exception e) {
                String info = "開戶流程狀態查詢失敗：";
                messageFromServer = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, info));
            }
        }else{
            messageFromServer = "開戶流程狀態查詢連線失敗，請稍候再試。";
        }

        // Only set on one of the three failure paths, so a successful reply sends no 2001 message.
        if(messageFromServer != null) {
            StringHelpers.appendAndSend(new StringBuilder("error message:").append(messageFromServer).append(", json:"),
                    url, f.logger, "HandVisitFragment", "HttpRequest fail");
            f.messageHandler.sendMessage(f.messageHandler.obtainMessage(2001, 1, 0, messageFromServer));
        }
    }
}
