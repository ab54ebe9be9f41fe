/*
 * Dialog click handler that dismisses the dialog it is attached to, whichever button or list item
 * was chosen.
 */
package app.openaccount.click;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(OpenOptionActivity activity)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
