package app.garsarex.listeners;

import android.content.DialogInterface;

public class DismissDialogListener2 implements DialogInterface.OnClickListener {
    /**
     * The fragment argument is ignored; clicking only dismisses the dialog.
     */
    public DismissDialogListener2(SettlementBankFragment settlementBankFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
