/*
 * Reads the sales-person or branch choice from the activity's form, validates it, and posts it as
 * JSON to the service URL at index 32, with the reply going to OpenActivityUploadCallback.
 * accountInfo.errorCode picks the mode: 0 reads the designated-seller fields, 1 reads the branch
 * spinner, and any other value skips both. A validation error is sent to the handler as message
 * 2001 and returns before any dialog or request. Otherwise a non-cancelable progress dialog is
 * shown and the request starts.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.view.View;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

import timber.log.Timber;

/**
 * View.OnClickListener that validates the seller/branch inputs and uploads the IB data.
 */
public class OpenAccountClickListener implements View.OnClickListener {

    private final CalsaFenActivity activity;

    public OpenAccountClickListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Timber.d(StringHelpers.newBuilderWith("開戶類別")
                .append(activity.accountInfo.errorCode)
                .toString(), new Object[0]);

        if (activity.accountInfo.errorCode == 0) {

            if (activity.designateSellerCheckBox.isChecked()) {

                // Designating a seller needs at least a sales ID or a nickname; both empty stops
                // here.
                if (StringHelpers.textEquals(activity.salesIdEditText, "") &&
                        StringHelpers.textEquals(activity.salesNicknameEditText, "")) {
                    activity.handler.sendMessage(
                            activity.handler.obtainMessage(2001, 0, 0,
                                    "請輸入營業員代號或名稱"));
                    return;
                }

                // A nickname alone cannot identify a branch, so one of the two branch buttons must
                // also be checked.
                if (!StringHelpers.textEquals(activity.salesNicknameEditText, "") &&
                        activity.firstBranchButton.isChecked() == false &&
                        activity.secondBranchButton.isChecked() == false) {
                    activity.handler.sendMessage(
                            activity.handler.obtainMessage(2001, 0, 0,
                                    "輸入營業員名稱需指定開戶分公司"));
                    return;
                }

                // These values are read again below: sessionToken becomes SellerNo and channelCode
                // becomes SellerNote.
                activity.accountInfo.sessionToken = activity.salesIdEditText.getText().toString();
                activity.accountInfo.channelCode = activity.salesNicknameEditText.getText().toString();
            }

            // getSelectedItemPosition returns -1 when nothing is selected, so "4" is the fallback
            // contact time.
            if (activity.visitTimeSpinner.getSelectedItemPosition() >= 0)
                activity.accountInfo.message =
                        activity.visitTimeOptions.getValueAt(
                                activity.visitTimeSpinner.getSelectedItemPosition());
            else
                activity.accountInfo.message = "4";

        } else if (activity.accountInfo.errorCode == 1) {

            activity.accountInfo.sessionToken = activity.branchRemarkEditText.getText().toString();

            // the selected branch is looked up but not stored
            activity.branchNames.get(
                    activity.branchSpinner.getSelectedItemPosition());

            String orgfutureno = activity.branchNames.get(
                    activity.branchSpinner.getSelectedItemPosition());

            // IBNo is the text before the first hyphen, e.g. "012-North" gives "012"; a name with
            // no hyphen makes indexOf return -1, and substring then throws.
            activity.accountInfo.requestId =
                    orgfutureno.substring(
                            0, orgfutureno.indexOf("-"));

            if (activity.branchVisitTimeSpinner.getSelectedItemPosition() >= 0)
                activity.accountInfo.message =
                        activity.visitTimeOptions.getValueAt(
                                activity.branchVisitTimeSpinner.getSelectedItemPosition());
            else
                activity.accountInfo.message = "4";
        }

        activity.progressDialog = new ProgressDialog(
                activity);

        activity.progressDialog.setMessage("營業員/分公司資料上傳中...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setCanceledOnTouchOutside(false);

        // Showing a dialog on a finishing activity can fail, so the show is skipped, but the
        // upload still goes ahead.
        if (!activity.isFinishing())
            activity.progressDialog.show();

        // These defaults stand when errorCode is not 0: no seller, Assigned "2", and IBNo from
        // requestId, which mode 1 set to the branch prefix.
        String SellerNo = "",
                IBNo = activity.accountInfo.requestId,
                Assigned = "2";

        // In seller mode an unchecked box means Assigned stays "2" and SellerNo is the fixed
        // "6888".
        if (activity.accountInfo.errorCode == 0) {
            if (activity.designateSellerCheckBox.isChecked()) {
                Assigned = "1";
                SellerNo = activity.accountInfo.sessionToken;
            } else
                SellerNo = "6888";

            // "002" only when a seller is designated with the second branch checked; the first
            // branch, or no designation, gives "000".
            if (activity.designateSellerCheckBox.isChecked() && activity.secondBranchButton.isChecked())
                IBNo = "002";
            else
                IBNo = "000";
        }

        InputData item = new InputData();

        item.onlineid = activity.accountInfo.getOnlineID();
        item.IBNO = IBNo;
        item.IsDesignateSeller = Assigned;
        item.SellerNo = SellerNo;
        // channelCode is only set from the nickname in designated-seller mode; in other cases it
        // keeps whatever value accountInfo already held.
        item.SellerNote = activity.accountInfo.channelCode;
        item.contacttime = String.valueOf(activity.accountInfo.message);

        String json = StringHelpers.inputDataToJson(item);
        String body = activity.appSettings.getSubServiceUrl(32);
        HttpRequest request = StringHelpers.createItemAfterCall(
                activity.logger, "CalsaFenActivity", "InsertIBData",
                "---上傳營業員/分公司 Request---",
                "CalsaFenActivity");

        request.useBig5 = true;
        request.setPostRequest(body, json);
        // The callback gets the same JSON so that a failed upload can be logged with the exact
        // payload sent.
        request.stringCallback = new OpenActivityUploadCallback(activity, json);
        request.start();
    }
}
