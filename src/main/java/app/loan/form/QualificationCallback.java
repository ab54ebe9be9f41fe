/*
 * Handles the reply to the trading-qualification query sent by QualificationFragment. A reply
 * whose Code is "000" has its Message parsed into qualification data, whose "Y" answers become "1"
 * flags (anything else "0") on the page, before a 9001 message is posted. A reply that parses with
 * another Code posts 9002, and a parse failure or missing reply posts 2001. Both of those last
 * failures also log the error text together with the request json through the page's session.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForQulifications;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.strings.StringHelpers;

// 查詢交易資格結果處理
public class QualificationCallback implements HttpRequest.StringCallback{
    public final QualificationFragment page;
    /**
     * Request body that was sent; this class uses it only to log failures.
     */
    public final String json;

    public QualificationCallback(QualificationFragment page, String json)
    {
        this.page = page;
        this.json = json;
    }

    @Override
    public void onStringResult(long requestId, String response)
    {
        String message = null;
        if (response != null)
        {
            try
            {
                Gson gson = new Gson();
                Outputdata2 output = gson.fromJson(response, Outputdata2.class);
                if (output != null && output.Code.equals("000"))
                {
                    page.session.logInfo("QualificationFragment", "Request result", "---查詢交易資格 success---");
                    gson = new Gson();

                    // Drops the first and last character of Message and parses the rest as one
                    // object. A Message shorter than two characters makes substring throw, which
                    // lands in the catch.
                    LoanJsonDataForQulifications data = gson.fromJson(output.Message.substring(1, output.Message.length() - 1), LoanJsonDataForQulifications.class);

                    page.yesNoFlag = data.ISEmp;

                    // equals is called on the parsed fields, so a missing field throws and is
                    // handled as a parse failure rather than as a "0" flag.
                    if (data.OpenThreeMonth.equals("Y"))
                        page.openOver3MonthFlag = "1";
                    else
                        page.openOver3MonthFlag = "0";

                    if (data.ISTransCut.equals("Y"))
                        page.over10OrdersFlag = "1";
                    else
                        page.over10OrdersFlag = "0";

                    if (data.ISTAMT.equals("Y"))
                        page.tradeOver250kFlag = "1";
                    else
                        page.tradeOver250kFlag = "0";

                    page.messageHandler.sendMessage(page.messageHandler.obtainMessage(9001, 1, 0, output.Message));
                }
                else
                    page.messageHandler.sendMessage(page.messageHandler.obtainMessage(9002, 0, 0, output != null ? output.Message : "查詢交易資格失敗，請稍候再試。"));
            }
            catch (Exception e)
            {
                // message is set only here and in the null-response branch, so the log at the end
                // runs for just those two paths; a parsed reply with a non-"000" Code is not
                // logged.
                message = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢交易資格失敗："));
                page.messageHandler.sendMessage(page.messageHandler.obtainMessage(2001, 0, 0, response));
            }
        }
        else
        {
            page.messageHandler.sendMessage(page.messageHandler.obtainMessage(2001, 1, 0, "查詢交易資格失敗，請稍候再試。"));
            message = "查詢交易資格連線失敗，請稍候再試。";
        }

        if (message != null)
        {
            StringHelpers.appendAndSend(
                    StringHelpers.newBuilderWithTriple("error message:", message, ", json:"),
                    json,
                    page.session,
                    "QualificationFragment",
                    "HttpRequest fail");
        }
    }
}
