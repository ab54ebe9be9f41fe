/*
 * Handles the reply to the eDDA status query for SettlementBankFragment, without dismissing any
 * progress. On code "000" the Message is parsed as an array of EddaQueryStatusResult. Each element
 * is copied into the fragment's onlineAccount and into its unit, ibno and bindedBankData fields,
 * and the whole array is then sent as obj of message 9006. Null replies, other codes and
 * exceptions are logged with the request parameters and posted as 2001.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindedBankData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaQueryStatusResult;
import com.google.gson.Gson;

public class EddaStatusQueryCallback implements HttpRequest.StringCallback {
    public final SettlementBankFragment fragment;
    public final String requestParams;

    public EddaStatusQueryCallback(
            final SettlementBankFragment fragment,
            final String requestParams) {
        this.fragment = fragment;
        this.requestParams = requestParams;
    }

    @Override
    public void onStringResult(final long taskId, final String json) {
        String errMsg = null;

        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(json, Outputdata2.class);
                if (outputdata.Code.equals("000")) {
                    fragment.logger.logInfo(
                            "SettlementBankFragment",
                            "Request result",
                            "---eDDA開戶流程狀態查詢 success---");

                    EddaQueryStatusResult[] eddaQueryStatusResults =
                            gson.fromJson(outputdata.Message, EddaQueryStatusResult[].class);
                    // Each element overwrites the same fields, so with several results the last
                    // one's values remain; an empty array changes nothing but 9006 is still sent.
                    for (EddaQueryStatusResult eddaQueryStatusResult : eddaQueryStatusResults) {
                        String openKind = eddaQueryStatusResult.OpenKind;
                        // OnlineStatus must be a decimal integer string; null or other text throws
                        // NumberFormatException, which the catch reports. Changes made by earlier
                        // elements stay in place.
                        int openStatus = Integer.parseInt(eddaQueryStatusResult.OnlineStatus);
                        fragment.onlineAccount.SetOpenStatusMsg(eddaQueryStatusResult.OnlineStatusDesc);
                        fragment.onlineAccount.SetOpenStatus(openStatus);
                        fragment.onlineAccount.setBindType(eddaQueryStatusResult.Binding);
                        fragment.onlineAccount.setUnit(eddaQueryStatusResult.unit);

                        fragment.unit = eddaQueryStatusResult.unitname;
                        fragment.ibno = eddaQueryStatusResult.unitOut;
                        // A fresh object is built per element, so each call to
                        // setEddaBindedBankData gets its own instance and the fragment keeps the
                        // last one.
                        fragment.bindedBankData = new EddaBindedBankData();
                        fragment.bindedBankData.Bank = eddaQueryStatusResult.BankCode;
                        fragment.bindedBankData.BankBranch = eddaQueryStatusResult.BankBranchCode;
                        fragment.bindedBankData.BankAccount = eddaQueryStatusResult.BankAccount;
                        fragment.bindedBankData.AccountName = eddaQueryStatusResult.BankAccountName;

                        fragment.onlineAccount.setEddaBindedBankData(fragment.bindedBankData);
                    }

                    // The array itself travels as obj, so the handler can read every result, not
                    // just the last.
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9006, eddaQueryStatusResults));
                } else { // fail
                    errMsg = "eDDA開戶流程狀態查詢失敗：" + outputdata.Message;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "eDDA開戶流程狀態查詢失敗："));
            }
        } else {
            errMsg = "eDDA開戶流程狀態查詢連線失敗，請稍候再試。";
        }

        if (errMsg != null) {
            fragment.logger.logError(
                    "SettlementBankFragment",
                    "HttpRequest fail",
                    new StringBuilder()
                            .append("error message:").append(errMsg)
                            .append(", json:").append(requestParams).toString());

            Message msg = fragment.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            fragment.handler.sendMessage(msg);
        }
    }
}
