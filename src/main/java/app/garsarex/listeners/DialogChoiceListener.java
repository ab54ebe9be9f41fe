/*
 * Applies the bank chosen in a dialog's radio group to the settlement bank form. A non-empty
 * choice sets the bank, resets branch and account id, loads that bank's branches and closes the
 * dialog. No choice resets bank and branch to the prompt and hides the branch layout.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.radio.RadioGroupAdapter;

public class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final SettlementBankFragment owner;
    public final RadioGroupAdapter choice;

    public DialogChoiceListener(SettlementBankFragment owner, RadioGroupAdapter choice) {
        this.owner = owner;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String itemString = choice.getSelectedItem();
        if (itemString != null && !itemString.equals("")) {
            // The bank index is the chosen name's position in bankList.keys, and the value at that
            // index is passed to loadBranchList.
            owner.selectedBankIndex = owner.bankList.keys.indexOf(itemString);
            owner.bankNameText.setText(itemString);
            owner.onlineAccount.getEddaBindedBankData();
            owner.branchNameText.setText("請選擇");
            owner.pendingBankIndex = 0;
            SettlementBankFragment.loadBranchList(owner, owner.bankList.getValueAt(owner.selectedBankIndex));
            owner.accountIdEdit.setText("");
            dialog.dismiss();
        } else {
            owner.bankNameText.setText("請選擇");
            owner.branchNameText.setText("請選擇");
            owner.branchLayout.setVisibility(View.GONE);
            owner.selectedBankIndex = 0;
            owner.pendingBankIndex = 0;
        }
    }
}
