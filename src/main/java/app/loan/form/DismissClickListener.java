/*
 * Dialog button listener that only dismisses the dialog; the fragment passed to the constructor is
 * not stored.
 */
package app.loan.form;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(LoanPersonalProfileFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
