/*
 * Handles the response to a branch-company query for a QualificationFragment. The Gson-parsed
 * Outputdata2 envelope is checked for Code "000", its Message is read as a JSON array, and the
 * entries are copied into three parallel arrays and emptyDate on the fragment. It then posts
 * what=9003 to the fragment's messageHandler, with arg1 1 on success or 0 on another code. A null
 * response or any thrown exception instead posts what=2001, and the failure is logged through
 * StringHelpers.appendAndSend together with requestInfo.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForQueryBranchCompany;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.http.HttpRequest;
import app.strings.StringHelpers;

public class BranchCompanyCallback implements HttpRequest.StringCallback {
    /**
     * Receives the parsed arrays and emptyDate, and supplies the session logger and the
     * messageHandler that results are posted to.
     */
    public final QualificationFragment fragment;
    /**
     * Only used as context in the failure log at the end.
     */
    public final String requestInfo;

    public BranchCompanyCallback(QualificationFragment fragment, String requestInfo) {
        this.fragment = fragment;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long requestCode, String strData) {
        // Stays null on every path that posted a 9003 message, so only exceptions and a null
        // response reach the log.
        String logNote = null;
        if (strData != null) {
            try {

                Gson gson = new Gson();
                Outputdata2 jsonPackage = gson.fromJson(strData, Outputdata2.class);
                // A null Code throws here and falls into the catch, taking the 2001 path.
                if (jsonPackage != null && jsonPackage.Code.equals("000")) {
                    fragment.session.logInfo("QualificationFragment", "Request result", "---查證券分公司 success---");
                    JsonParser parser = new JsonParser();
                    // Message that is not JSON array text throws, which is caught below.
                    JsonArray jsonarry = parser.parse(jsonPackage.Message).getAsJsonArray();

                    // Arrays are sized to the entry count, and index j refers to the same entry in
                    // all three.
                    fragment.branchIds = new String[jsonarry.size()];
                    fragment.branchExtraValues = new String[jsonarry.size()];
                    fragment.branchLabels = new String[jsonarry.size()];

                    if (jsonarry.size() > 1) {
                        LoanJsonDataForQueryBranchCompany[] jsonFormatArray = new LoanJsonDataForQueryBranchCompany[jsonarry.size()];
                        for (int j = 0; j < jsonarry.size(); j++) {
                            // Each element is serialized back to text and then mapped onto the
                            // typed class.
                            jsonFormatArray[j] = gson.fromJson(gson.toJson(jsonarry.get(j)), LoanJsonDataForQueryBranchCompany.class);
                            fragment.branchIds[j] = jsonFormatArray[j].I_UNIT;
                            fragment.branchLabels[j] = jsonFormatArray[j].UnitName;
                            fragment.branchExtraValues[j] = jsonFormatArray[j].I_ACNO;
                            // Overwritten on every pass, so the last entry's Birthday is the one
                            // kept.
                            fragment.emptyDate = jsonFormatArray[j].Birthday;
                        }
                    } else if (jsonarry.size() == 1) {
                        // A single result is parsed from the message with its surrounding brackets stripped
                        String strClean = jsonPackage.Message.substring(1, jsonPackage.Message.length() - 1);
                        // For example, a Message of [{"I_UNIT":"A"}] becomes {"I_UNIT":"A"} before
                        // it is mapped.
                        LoanJsonDataForQueryBranchCompany jsonFormat = gson.fromJson(strClean, LoanJsonDataForQueryBranchCompany.class);
                        fragment.branchIds[0] = jsonFormat.I_UNIT;
                        fragment.branchLabels[0] = jsonFormat.UnitName;
                        fragment.branchExtraValues[0] = jsonFormat.I_ACNO;
                        fragment.emptyDate = jsonFormat.Birthday;
                    } else {
                        // An empty array would leave zero-length arrays, so each is replaced by a
                        // one-element array holding the literal text "null", and emptyDate becomes
                        // "00000000".
                        fragment.branchIds = new String[1];
                        fragment.branchIds[0] = "null";
                        fragment.branchLabels = new String[1];
                        fragment.branchLabels[0] = "null";
                        fragment.branchExtraValues = new String[1];
                        fragment.branchExtraValues[0] = "null";
                        fragment.emptyDate = "00000000";
                    }

                    // Posted only after the arrays are filled, so the handler sees complete data;
                    // obj is the raw Message text.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9003, 1, 0, jsonPackage.Message));

                } else {
                    // If Gson produced no envelope, a fixed failure text is sent in place of
                    // Message.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9003, 0, 0, jsonPackage != null ? jsonPackage.Message : "查詢證券分公司資訊失敗，請稍候再試。"));
                }
            } catch (Exception e) {
                logNote = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢證券分公司資訊失敗："));
                // arg1 0 marks a parse or processing failure, and obj carries the whole raw
                // response.
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, strData));
            }
        } else {
            // arg1 1 marks that no response text arrived at all.
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查詢證券分公司資訊失敗，請稍候再試。"));
            logNote = "查詢證券分公司資訊連線失敗，請稍候再試。";
        }
        if (logNote != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("Error: ", logNote, "json"), requestInfo, fragment.session, "QualificationFragment", "queryCustBranchInfo fail");
        }
    }
}
