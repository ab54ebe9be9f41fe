/*
 * Parses the reply to the credit data query into two views of the same Message JSON, stores both
 * in the GarsaRexAccount singleton and reports to OpenOptionActivity's handler. It follows the
 * same pattern as BasicDataResponseHandler: a null reply, a non-"000" Code and any exception each
 * set one message string, which the tail block logs with the params and posts as 0x7d1.
 */
package app.openaccount.click;

import app.strings.StringHelpers;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForSelectCreditData;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpCreditData;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

/**
 * On Code "000" stores both credit views in GarsaRexAccount and posts 0x232B with arg1 2;
 * failures log the params and post 0x7d1.
 */
public class CreditDataResponseHandler implements HttpRequest.StringCallback {
    public final OpenOptionActivity activity;
    public final String params;

    public CreditDataResponseHandler(OpenOptionActivity activity, String params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onStringResult(long tag, String response) {
        // Stays null on success. A non-null value is both the failure flag and the text to show.
        String out = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(response, Outputdata2.class);
                // A missing Code makes equals throw NullPointerException, which the catch below
                // turns into a failure message.
                if (data.Code.equals("000")) {
                    activity.sessionManager.logInfo("OpenOptionActivity",
                            "Request result",
                            "---徵信資料查詢 success---");
                    GarsaRexAccount service = GarsaRexAccount.getInstance();

                    // The editable credit data and the select data are parsed from the same
                    // Message string. Both must be stored before 0x232B is posted, so the handler
                    // finds them ready.
                    JsonDataForUpCreditData creditData =
                            gson.fromJson(data.Message, JsonDataForUpCreditData.class);
                    service.SetCreditData(creditData);
                    JsonDataForSelectCreditData selectCreditData =
                            gson.fromJson(data.Message, JsonDataForSelectCreditData.class);
                    service.SetCreditSelectData(selectCreditData);
                    // arg1 2 identifies the credit reply. The basic data reply uses arg1 1 with
                    // the same what.
                    activity.handler.sendMessage(
                            activity.handler.obtainMessage(0x232B, 0x02, 0x00));
                } else {
                    out = "徵信資料查詢失敗：" + data.Message;
                }
            } catch (Exception e) {
                out = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "徵信資料查詢失敗："));
            }
        } else {
            // A null response means the request never got an answer, so a retry hint is shown
            // instead of a server message.
            out = "徵信資料查詢連線失敗，請稍候再試。";
        }

        if (out != null) {
            // The failure is logged with the request params before the handler receives the same
            // text as obj of 0x7d1.
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", out, ", params:"),
                    params, activity.sessionManager, "OpenOptionActivity", "HttpRequest fail");
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(0x7d1, 0x01, 0x00, out));
        }
    }
}
