/*
 * Positive-button handler for the CRS statement dialog, which appears after the yes option is
 * checked.
 */
package app.edda.agreement;

import android.content.DialogInterface;

public class CrsConfirmListener implements DialogInterface.OnClickListener {
    public CrsConfirmListener(EddaIdentifyFragment eddaIdentifyFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the dialog just closes
    }
}
