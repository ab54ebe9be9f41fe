/*
 * Handles the response to a credit-account query for a QualificationFragment. The response is
 * parsed with Gson into an Outputdata2 envelope. When Code is "000", the JSON array in Message is
 * copied into five parallel arrays on the fragment: unit, name, account, status id and status
 * text. Outcomes are posted to the fragment's messageHandler: what=9002 with arg1 1 or 0 for
 * success or another code, and what=2001 for a null response or an exception. Only those last two
 * cases build a note and send it through StringHelpers.appendAndSend along with requestInfo.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForQueryCustCredit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class CreditInfoCallback implements HttpRequest.StringCallback {
    /**
     * Target whose five arrays are replaced on success; it also supplies the logger and the
     * messageHandler.
     */
    public final QualificationFragment fragment;
    /**
     * Used only as context when a failure is logged.
     */
    public final String requestInfo;

    public CreditInfoCallback(QualificationFragment fragment, String requestInfo) {
        this.fragment = fragment;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long requestCode, String strData) {
        // Set only in the catch and null-response branches, so a 9002 outcome never triggers the
        // log.
        String logNote = null;
        if (strData != null) {
            try {

                Gson gson = new Gson();
                Outputdata2 jsonPackage = gson.fromJson(strData, Outputdata2.class);
                // A null Code throws inside the try and ends in the 2001 branch.
                if (jsonPackage != null && jsonPackage.Code.equals("000")) {
                    fragment.session.logInfo("QualificationFragment", "Request result", "---查詢信用戶資訊 success---");
                    JsonParser parser = new JsonParser();
                    // Throws if Message is not JSON array text, and that exception is caught
                    // below.
                    JsonArray jsonarry = parser.parse(jsonPackage.Message).getAsJsonArray();

                    // All five arrays share one length, so index j in each describes the same
                    // credit entry.
                    fragment.branchCodes = new String[jsonarry.size()];
                    fragment.branchExtras = new String[jsonarry.size()];
                    fragment.branchNames = new String[jsonarry.size()];
                    fragment.statusValues = new String[jsonarry.size()];
                    fragment.statusList = new String[jsonarry.size()];

                    if (jsonarry.size() > 1) {
                        LoanJsonDataForQueryCustCredit[] jsonFormatArray = new LoanJsonDataForQueryCustCredit[jsonarry.size()];
                        for (int j = 0; j < jsonarry.size(); j++) {
                            // Each array element is turned back into JSON text and then
                            // deserialized into the typed record.
                            jsonFormatArray[j] = gson.fromJson(gson.toJson(jsonarry.get(j)), LoanJsonDataForQueryCustCredit.class);

                            // statusValues takes BUSID and statusList takes BUS, so the two stay
                            // aligned by index.
                            fragment.branchCodes[j] = jsonFormatArray[j].IX_UNIT;
                            fragment.branchNames[j] = jsonFormatArray[j].UnitName;
                            fragment.branchExtras[j] = jsonFormatArray[j].IX_ACNO;
                            fragment.statusValues[j] = jsonFormatArray[j].BUSID;
                            fragment.statusList[j] = jsonFormatArray[j].BUS;
                        }
                    } else if (jsonarry.size() == 1) {
                        // A single result is parsed from the message with its surrounding brackets stripped
                        String strClean = jsonPackage.Message.substring(1, jsonPackage.Message.length() - 1);
                        // For example, [{"IX_UNIT":"B"}] is reduced to {"IX_UNIT":"B"} and then
                        // parsed as a single object.
                        LoanJsonDataForQueryCustCredit jsonFormat = gson.fromJson(strClean, LoanJsonDataForQueryCustCredit.class);
                        fragment.branchCodes[0] = jsonFormat.IX_UNIT;
                        fragment.branchNames[0] = jsonFormat.UnitName;
                        fragment.branchExtras[0] = jsonFormat.IX_ACNO;
                        fragment.statusValues[0] = jsonFormat.BUSID;
                        fragment.statusList[0] = jsonFormat.BUS;
                    } else {
                        // With zero entries, every array becomes length 1 holding the string
                        // "null", so readers that index element 0 still find a value.
                        fragment.branchCodes = new String[1];
                        fragment.branchCodes[0] = "null";
                        fragment.branchNames = new String[1];
                        fragment.branchNames[0] = "null";
                        fragment.branchExtras = new String[1];
                        fragment.branchExtras[0] = "null";
                        fragment.statusList = new String[1];
                        fragment.statusList[0] = "null";
                        fragment.statusValues = new String[1];
                        fragment.statusValues[0] = "null";
                    }

                    // Sent after all arrays are filled, with the raw Message text as obj.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 1, 0, jsonPackage.Message));

                } else {
                    // When the envelope itself is null, a fixed failure message is sent as obj.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 0, 0, jsonPackage != null ? jsonPackage.Message : "查詢信用戶資訊失敗，請稍候再試。"));
                }
            } catch (Exception e) {
                logNote = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢信用戶資訊失敗："));
                // arg1 0 separates this parse failure from the null-response case below, and obj
                // is the full raw response.
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, strData));
            }
        } else {
            // arg1 1 marks that no response text arrived at all.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查詢信用戶資訊失敗，請稍候再試。"));
            logNote = "查詢信用戶資訊連線失敗，請稍候再試。";
        }
        if (logNote != null) {
            // Combines the note with requestInfo and sends it through the fragment's session.
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", logNote, ", json:"), requestInfo, fragment.session, "QualificationFragment", "HttpRequest fail");
        }
    }
}
