/*
 * Handles a customer-profile query for a LoanPersonalProfileFragment. On Code "000" it strips the
 * brackets from Message, parses the single object inside, and copies its fields into the
 * fragment's existing custData. It then posts what=9001, with arg1 1 on success or 0 on another
 * code. A thrown exception posts what=2001 with arg1 2, and a null response posts what=2001 with
 * arg1 1. Both of those cases also send a failure note through StringHelpers.appendAndSend with
 * requestInfo.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForQueryCustProfile;
import com.google.gson.Gson;

import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

public class CustProfileCallback implements HttpRequest.StringCallback {
    public final LoanPersonalProfileFragment fragment;
    public final String requestInfo;

    public CustProfileCallback(LoanPersonalProfileFragment fragment, String requestInfo) {
        this.fragment = fragment;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStringResult(long requestCode, String strData) {
        // Starts with the default note so that an exception, which never clears it, is logged with
        // this text.
        String logNote = "查詢成功，目前尚無填寫過基本資料";
        if (strData != null) {
            try {

                Gson gson = new Gson();
                Outputdata2 jsonPackage = gson.fromJson(strData, Outputdata2.class);
                // A null Code throws here and ends in the arg1 2 branch.
                if (jsonPackage != null && jsonPackage.Code.equals("000")) {
                    fragment.requestLogger.logInfo("LoanCustProfileFragment", "Request result", "---線上變更基本資料查詢 success---");

                    // The profile comes as a one-element array; strip the brackets
                    String strClean = jsonPackage.Message.substring(1, jsonPackage.Message.length() - 1);
                    jsonPackage.Message = strClean;
                    LoanJsonDataForQueryCustProfile jsonFormat = gson.fromJson(strClean, LoanJsonDataForQueryCustProfile.class);

                    // Fields are written into the fragment's own object in place rather than into
                    // a new one.
                    LoanCustData custData = fragment.custData;
                    custData.unit = jsonFormat.I_UNIT;
                    custData.acno = jsonFormat.I_ACNO;
                    custData.name = jsonFormat.I_NAME;
                    LoanSession.getInstance().applyDate = jsonFormat.I_NAME;

                    custData.job = jsonFormat.I_OCCUPATION;
                    custData.jobOther = jsonFormat.JOB_OTHER;
                    // The leading "0" is added by string concatenation, so a code of "2" becomes
                    // "02"; the office code below is built the same way.
                    custData.homecode = "0" + jsonFormat.IV_TEL_HOME_CODE;
                    custData.home = jsonFormat.IV_TEL_HOME;
                    custData.officecode = "0" + jsonFormat.IV_TEL_OFFICE_CODE;
                    custData.office = jsonFormat.IV_TEL_OFFICE;
                    custData.officeext = jsonFormat.IV_TEL_OFFICE_EXT;
                    custData.mobile = jsonFormat.CH_CELL_PHONE;
                    custData.email = jsonFormat.EMAIL;
                    custData.zip = jsonFormat.IN_MAIL_CODE;
                    custData.address = jsonFormat.IN_ADDRESS;
                    custData.emgname = jsonFormat.CH_INTRO_NAME;
                    custData.emgtelcode = jsonFormat.CH_INTRO_TEL_CODE;
                    custData.emgtel = jsonFormat.CH_INTRO_TEL;

                    // obj is a fixed success text rather than the profile data, which the fragment
                    // reads from custData.
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 1, 0, "資料載入成功"));
                } else {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9001, 0, 0, jsonPackage != null ? jsonPackage.Message : "查詢資料失敗"));
                }
                // Reached after both the success and the non-"000" branches, so neither of them
                // logs.
                logNote = null;
            } catch (Exception e) {
                // arg1 2 separates an exception from a missing response (arg1 1).
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "查詢成功，目前尚無填寫過基本資料"));
            }
        } else {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查詢資料失敗"));
            // Replaces the default note so that a missing response is logged with its own text.
            logNote = "查詢資料連線失敗，請稍候再試。";
        }
        if (logNote != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", logNote, ", json:"), requestInfo, fragment.requestLogger, "LoanCustProfileFragment", "HttpRequest fail");
        }
    }
}
