/*
 * Closes the dialog on any button press; the form passed to the constructor is not stored.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(AccountFormFragment form) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
