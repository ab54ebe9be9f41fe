/*
 * Closes the dialog on any button press; the owner passed to the constructor is not kept.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(SettlementBankFragment owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
