/*
 * Dialog button handler that only closes the dialog whose button was pressed, whatever button
 * index it is given.
 */
package app.calsafen.callbacks;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that dismisses the dialog.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(CalsaFenFragment fragment) { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
