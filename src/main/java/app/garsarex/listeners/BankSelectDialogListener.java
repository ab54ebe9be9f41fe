/*
 * Applies the branch picked in the bank dialog to the settlement form. It shows the branch name
 * and records its index in branchList as pendingBankIndex. It fills the account number only when
 * that branch matches the online account's bound bank data. A null or empty pick resets the label
 * to the placeholder and pendingBankIndex to 0, and leaves the dialog open.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

import app.radio.RadioGroupAdapter;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindedBankData;

public class BankSelectDialogListener implements DialogInterface.OnClickListener {
    public final SettlementBankFragment bankForm;
    public final RadioGroupAdapter bankAdapter;

    public BankSelectDialogListener(SettlementBankFragment bankForm, RadioGroupAdapter bankAdapter) {
        this.bankForm = bankForm;
        this.bankAdapter = bankAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String strSelectedBankBranch = bankAdapter.getSelectedItem();
        if (strSelectedBankBranch != null && !strSelectedBankBranch.equals("")) {
            bankForm.branchNameText.setText(strSelectedBankBranch);
            // The index is looked up by display name among the keys; -1 when the name is absent,
            // which skips the account update.
            int bankIndex = bankForm.branchList.keys.indexOf(strSelectedBankBranch);
            // Picking the same branch again keeps whatever account number is already typed, since
            // the field is only rewritten when the index changes.
            if (bankIndex >= 0 && bankIndex != bankForm.pendingBankIndex) {
                bankForm.pendingBankIndex = bankIndex;
                EddaBindedBankData eddaBindedBankData = bankForm.onlineAccount.getEddaBindedBankData();
                // The account is prefilled only when the value at that index equals BankBranch;
                // any other branch empties the field, so an account number is not carried over to
                // a different branch.
                if (eddaBindedBankData != null
                        && bankForm.branchList != null
                        && bankForm.branchList.size() > bankIndex
                        && bankForm.branchList.getValueAt(bankIndex).equals(eddaBindedBankData.BankBranch)) {
                    bankForm.accountIdEdit.setText(bankForm.onlineAccount.getEddaBindedBankData().BankAccount);
                } else {
                    bankForm.accountIdEdit.setText("");
                }
            }
            dialog.dismiss();
        } else {
            bankForm.branchNameText.setText("請選擇");
            bankForm.pendingBankIndex = 0;
        }
    }
}
