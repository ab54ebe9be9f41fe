/*
 * Dialog button handler that only dismisses the dialog; the owner fragment passed in is not kept.
 */
package app.login.ui;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(InfoFragment owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
