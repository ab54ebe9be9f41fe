/*
 * Dialog button handler that only dismisses the dialog. The fragment passed to the constructor is
 * not stored.
 */
package app.trust.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(TrustProfileFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
