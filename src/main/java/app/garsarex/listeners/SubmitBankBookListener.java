/*
 * Validates the bank book form on submit and either warns about the first problem or starts the
 * upload. Checks run in a fixed order: image loaded, bank chosen, account number entered, then
 * branch chosen while its row is visible; only the first failure is shown. When all pass, a
 * progress dialog is stored on the fragment and the session is asked to sign the account ID with a
 * GarsaRexResultHandler receiving the result.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.view.View;

import app.http.CommonUtils;
import app.strings.StringHelpers;

public class SubmitBankBookListener implements View.OnClickListener {
    private final SettlementBankFragment fragment;

    public SubmitBankBookListener(SettlementBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String otherBankAccountName;

        if(!fragment.imageLoaded){
            otherBankAccountName = StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("請上傳"),
                    fragment.selectedBankTitle, "存摺");
            CommonUtils.showAlertDialog(0, "Warning", otherBankAccountName, fragment.getActivity());
        }else if(fragment.bankNameText.getText().toString().equals("請選擇")){
            otherBankAccountName = StringHelpers.newBuilderWith("請選擇")
                    .append(fragment.selectedBankTitle)
                    .toString();
            CommonUtils.showAlertDialog(0, "Warning", otherBankAccountName, fragment.getActivity());
        }else if(StringHelpers.isTextEmpty(fragment.accountIdEdit)){
            otherBankAccountName = StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("請輸入"),
                    fragment.selectedBankTitle, "帳號");
            CommonUtils.showAlertDialog(0, "Warning", otherBankAccountName, fragment.getActivity());
        }else if(fragment.branchLayout.getVisibility() == View.VISIBLE && fragment.branchNameText.getText().toString().equals("請選擇")){
            otherBankAccountName = StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("請選擇"),
                    fragment.selectedBankTitle, "分行");
            CommonUtils.showAlertDialog(0, "Warning", otherBankAccountName, fragment.getActivity());
        }else{
            // The dialog is kept on the fragment, where other code can close it; nothing here
            // dismisses it.
            fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "",
                    StringHelpers.newBuilderWith("上傳")
                            .append(fragment.selectedBankTitle)
                            .append("帳號，請稍候...").toString());

            // The signed text is the online account ID with :BankBook appended.
            String onlineAccountID = StringHelpers.appendAccountId(fragment.onlineAccount, new StringBuilder(), ":BankBook");
            fragment.session.signPkcs7(onlineAccountID, new GarsaRexResultHandler(fragment));
        }
    }
}
