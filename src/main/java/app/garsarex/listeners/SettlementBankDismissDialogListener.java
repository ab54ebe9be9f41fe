/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed; the fragment
 * passed in is not kept.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class SettlementBankDismissDialogListener implements DialogInterface.OnClickListener {
    public SettlementBankDismissDialogListener(SettlementBankFragment settlementBankFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
