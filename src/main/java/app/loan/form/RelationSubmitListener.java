/*
 * Validates up to four relation rows (name, national ID, relationship spinner) entered in
 * LoanRelationFragment, then builds a LoanRelationData request and posts it as JSON to the
 * fragment's gatewayUrl. Validation stops at the first failure and sends a 2001 message with the
 * error text to the fragment's handler. Rows must be filled in order, names must differ from each
 * other and from the applicant, and IDs must differ from each other and from the logged-in
 * account. The request passes through CertCenter.fillLoanRelation before serialization, and the
 * reply is reported as 9002 or 2001 handler messages.
 */
package app.loan.form;

import android.view.View;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForRelations;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanRelationData;
import com.google.gson.Gson;

/**
 * Click handler whose only state is the fragment given to the constructor; every field it reads or
 * writes belongs to that fragment.
 */
public class RelationSubmitListener implements View.OnClickListener {
    public final LoanRelationFragment fragment;

    public RelationSubmitListener(LoanRelationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Values are trimmed before checking, so a field holding only spaces counts as empty. Rows
        // are judged by their name field: a named row must be complete, and an unnamed row must
        // leave its spinner at position 0.
        String nameValue1 = StringHelpers.getTrimmedText(fragment.nameInput1);
        String nameValue2 = StringHelpers.getTrimmedText(fragment.nameInput2);
        String nameValue3 = StringHelpers.getTrimmedText(fragment.nameInput3);
        String nameValue4 = StringHelpers.getTrimmedText(fragment.nameInput4);
        String idValue1 = StringHelpers.getTrimmedText(fragment.idInput1);
        String idValue2 = StringHelpers.getTrimmedText(fragment.idInput2);
        String idValue3 = StringHelpers.getTrimmedText(fragment.idInput3);
        String idValue4 = StringHelpers.getTrimmedText(fragment.idInput4);
        // applicantName is taken from LoanSession's applyDate and applicantId from the logged-in
        // userAccount; every row's name and ID is compared against these two values.
        String applicantName = LoanSession.getInstance().applyDate;
        String applicantId = SessionManager.getInstance().userAccount;

        // Validation for relation 1
        if (!nameValue1.isEmpty()) {
            if (nameValue1.equals(applicantName)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名與委託人姓名不能相同，請修正"));
                return;
            }

            // Row 1 checks ID format here, before the applicant-ID comparison; rows 2 to 4 only
            // reject an empty ID in this pass and check format in the ID blocks further down.
            if (!CommonUtils.isValidNationalId(idValue1) || idValue1.equals("")) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號格式不符，請修正"));
                return;
            }

            if (idValue1.equals(applicantId)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名與委託人身分證字號不能相同，請修正"));
                return;
            }

            // Position 0 of each relation spinner is treated as nothing chosen, so a named row
            // needs a spinner position above 0.
            if (fragment.relationSpinner1.getSelectedItemPosition() == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請選擇關係別"));
                return;
            }
        } else if (fragment.relationSpinner1.getSelectedItemPosition() > 0) {
            // A spinner set on a row with a blank name is rejected, so a relationship choice
            // cannot be left on an empty row.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫欄位"));
            return;
        }

        // Validation for relation 2
        if (!nameValue2.isEmpty()) {
            // Rows must be contiguous: row 2 needs row 1's name, row 3 needs row 2's, and row 4
            // needs row 3's. For example, rows 1 and 3 filled with row 2 empty fail here in the
            // row 3 block.
            if (nameValue1.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue2.equals("")) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號格式不符，請修正"));
                return;
            }
            if (nameValue2.equals(applicantName)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名與委託人姓名不能相同，請修正"));
                return;
            }
            // Name uniqueness compares each row only with the rows above it, which together covers
            // every pair: row 4 is checked against rows 1, 2 and 3.
            if (nameValue2.equals(nameValue1)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名不能相同，請修正"));
                return;
            }
            if (fragment.relationSpinner2.getSelectedItemPosition() == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫欄位"));
                return;
            }
        } else if (fragment.relationSpinner2.getSelectedItemPosition() > 0) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫欄位"));
            return;
        }

        // Validation for relation 3
        if (!nameValue3.isEmpty()) {
            if (nameValue2.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue3.equals("")) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號格式不符，請修正"));
                return;
            }
            if (nameValue3.equals(applicantName)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名與委託人姓名不能相同，請修正"));
                return;
            }
            if (nameValue3.equals(nameValue1) || nameValue3.equals(nameValue2)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名不能相同，請修正"));
                return;
            }
            if (fragment.relationSpinner3.getSelectedItemPosition() == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請選擇關係別"));
                return;
            }
        } else if (fragment.relationSpinner3.getSelectedItemPosition() > 0) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫欄位"));
            return;
        }

        // Validation for relation 4
        if (!nameValue4.isEmpty()) {
            if (nameValue3.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue4.equals("")) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號格式不符，請修正"));
                return;
            }
            if (nameValue4.equals(applicantName)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名與委託人姓名不能相同"));
                return;
            }
            if (nameValue4.equals(nameValue1) || nameValue4.equals(nameValue2) || nameValue4.equals(nameValue3)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人姓名不能相同"));
                return;
            }
            if (fragment.relationSpinner4.getSelectedItemPosition() == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請選擇關係別"));
                return;
            }
        } else if (fragment.relationSpinner4.getSelectedItemPosition() > 0) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫欄位"));
            return;
        }

        // Validate relation 2 ID
        if (!idValue2.isEmpty()) {
            // This pass runs only after all four name blocks have passed. For rows 2 to 4 it
            // rejects an ID typed without a name and performs the applicant-ID, format and
            // duplicate-ID checks.
            if (nameValue2.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue2.equals(applicantId)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號與委託人身分證字號不能相同，請修正"));
                return;
            }
            if (!CommonUtils.isValidNationalId(idValue2)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "身分證字號輸入格式不符，請修正"));
                return;
            }
            // As with names, each ID is compared only with the rows above it, so row 2 checks row
            // 1, row 3 checks rows 1 and 2, and row 4 checks rows 1 to 3.
            if (idValue2.equals(idValue1)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身份字號不能相同，請修正"));
                return;
            }
        }

        // Validate relation 3 and 4 IDs
        if (!idValue3.isEmpty()) {
            if (nameValue3.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue3.equals(applicantId)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號與委託人身分證字號不能相同，請修正"));
                return;
            }
            if (!CommonUtils.isValidNationalId(idValue3)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "身分證字號輸入格式不符，請修正"));
                return;
            }
            if (idValue3.equals(idValue1) || idValue3.equals(idValue2)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身份字號不能相同，請修正"));
                return;
            }
        }

        if (!idValue4.isEmpty()) {
            if (nameValue4.isEmpty()) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "請依序填寫關係人欄位"));
                return;
            }
            if (idValue4.equals(applicantId)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身分證字號與委託人身分證字號不能相同，請修正"));
                return;
            }
            if (!CommonUtils.isValidNationalId(idValue4)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "身分證字號輸入格式不符，請修正"));
                return;
            }
            if (idValue4.equals(idValue1) || idValue4.equals(idValue2) || idValue4.equals(idValue3)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, "關係人身份字號不能相同，請修正"));
                return;
            }
        }

        // Save relation data into list, emptied first so a repeated submit sends each row once
        fragment.relationList.clear();
        // Rows are added only when named, and validation guarantees named rows run contiguously
        // from row 1. Seq therefore counts up from 1, so two named rows give Seq "1" and "2".
        if (!nameValue1.equals("")) {
            LoanJsonDataForRelations relation = new LoanJsonDataForRelations();
            relation.Seq = "1";
            relation.relationname = nameValue1;
            relation.relationidno = idValue1;
            // The relationship type comes from the fragment's spareText field for that row, not
            // from the spinner position read during validation.
            relation.relationtype = fragment.spareText1;
            fragment.relationList.add(relation);
        }

        if (!nameValue2.equals("")) {
            LoanJsonDataForRelations relation = new LoanJsonDataForRelations();
            relation.Seq = "2";
            relation.relationname = nameValue2;
            relation.relationidno = idValue2;
            relation.relationtype = fragment.spareText2;
            fragment.relationList.add(relation);
        }

        if (!nameValue3.equals("")) {
            LoanJsonDataForRelations relation = new LoanJsonDataForRelations();
            relation.Seq = "3";
            relation.relationname = nameValue3;
            relation.relationidno = idValue3;
            relation.relationtype = fragment.spareText3;
            fragment.relationList.add(relation);
        }

        if (!nameValue4.equals("")) {
            LoanJsonDataForRelations relation = new LoanJsonDataForRelations();
            relation.Seq = "4";
            relation.relationname = nameValue4;
            relation.relationidno = idValue4;
            relation.relationtype = fragment.spareText4;
            fragment.relationList.add(relation);
        }

        // If any relation data exists
        if (fragment.relationList.size() > 0) {
            Gson gson = new Gson();

            fragment.relationData = new LoanRelationData();
            fragment.relationData.Program = "/OpenAccount/Credit/S0011";
            // idno is the logged-in account, the same value used as applicantId during validation.
            fragment.relationData.idno = SessionManager.getInstance().userAccount;

            // Convert relation list to array
            LoanJsonDataForRelations[] relationsArray = new LoanJsonDataForRelations[fragment.relationList.size()];
            // Copies the list into an array in list order, so the serialized relations follow Seq
            // order.
            for (int i = 0; i < fragment.relationList.size(); i++) {
                relationsArray[i] = fragment.relationList.get(i);
            }
            fragment.relationData.relations = relationsArray;

            // onlineid, clientip and token are set before fillLoanRelation is called, so the
            // object handed to it already carries them.
            fragment.relationData.onlineid = LoanSession.getInstance().loanId;
            fragment.relationData.clientip = AppConfig.getInstance().getLocalIp();
            fragment.relationData.token = SessionManager.getInstance().getSessionId();

            try {
                // fillLoanRelation receives the request plus a label built from the account and
                // "_NotifyCustData". Any exception aborts the submit with a 2001 message whose
                // arg1 is 1 instead of 0.
                CertCenter.getInstance().fillLoanRelation(fragment.relationData,
                        SessionManager.getInstance().userAccount + "_NotifyCustData");
            } catch (Exception e) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, "憑證壓簽失敗，請確認憑證讀取成功"));
                return;
            }
            // Serialization comes after fillLoanRelation, so any change that call makes to
            // relationData is part of the JSON.
            String jsonRequest = gson.toJson(fragment.relationData);

            // The JSON is held in a second local so the callback can log the exact request body
            // when the call fails.
            String finalJsonRequest = jsonRequest;
            // createItemAfterCall gets the logger and the labels for the request log entry and
            // returns the HttpRequest that carries the POST.
            HttpRequest httpRequest = StringHelpers
                    .createItemAfterCall(fragment.logger, "LoanRelationFragment",
                            "buttonNextPage.OnClickListener", "---新增修改關係人資料 Request---", "LoanRelationFragment");
            httpRequest.setPostRequest(fragment.gatewayUrl, finalJsonRequest);
            httpRequest.stringCallback = new HttpRequest.StringCallback() {
                @Override
                public void onStringResult(long nanoStartTime, String result) {
                    String errorMessage;
                    // A null result is handled as a connection failure; anything else is parsed as
                    // an Outputdata2 reply.
                    if (result != null) {
                        try {
                            Outputdata2 output = new Gson().fromJson(result, Outputdata2.class);
                            // Only Code "000" counts as success and posts 9002 with arg1 1. Any
                            // other code posts 9002 with arg1 0 and the server's Message. A null
                            // parse result skips the Code check and uses the fallback text.
                            if (output != null && output.Code.equals("000")) {
                                fragment.logger.logInfo("LoanRelationFragment", "Request result",
                                        "---新增修改關係人資料 success---");
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9002, 1, 0, output.Message));
                            } else {
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9002, 0, 0, output != null ? output.Message : "關係人資料上傳失敗，請稍候再嘗試"));
                            }
                            // Any parsed reply, success or not, clears errorMessage, so only parse
                            // exceptions and null results reach the failure log below.
                            errorMessage = null;
                        } catch (Exception e) {
                            errorMessage = StringHelpers.appendExceptionMessage(e,
                                    StringHelpers.newBuilderWith("新增修改關係人資料失敗："));
                            // On a parse failure the raw response text is shown through a 2001
                            // message, while errorMessage keeps the exception details for the log.
                            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, result));
                        }
                    } else {
                        // A null result posts 2001 with arg1 1, like the signing failure, and sets
                        // a connection-failure text for the log.
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, "關係人資料上傳失敗，請稍候再嘗試"));
                        errorMessage = "新增修改關係人資料連線失敗，請稍候再試。";
                    }

                    // The log entry joins the error text with the request JSON, so a failed call
                    // can be matched to what was sent.
                    if (errorMessage != null) {
                        LogCenter logger = fragment.logger;
                        StringHelpers.appendAndSend(
                                StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                                finalJsonRequest, logger, "LoanRelationFragment", "HttpRequest fail");
                    }
                }
            };
            // The outcome of the request is reported only through the callback above, never by
            // this method.
            httpRequest.start();
        } else {
            // Reached only when all four names are blank and every spinner is at position 0, since
            // any other combination fails validation first.
            LoanRelationFragment.updateStatus(fragment, 2);
        }
    }
}
