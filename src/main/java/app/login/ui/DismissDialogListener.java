/*
 * Closes the dialog on click and does nothing else; the fragment argument is ignored.
 */
package app.login.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(HomeFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }


}
