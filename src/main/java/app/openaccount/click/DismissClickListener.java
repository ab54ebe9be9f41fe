/*
 * Closes whichever dialog it is attached to when any button is clicked. The activity argument is
 * ignored.
 */
package app.openaccount.click;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.MainActivity;

/**
 * Dismisses a dialog on clicked.
 */

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
