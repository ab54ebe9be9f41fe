/*
 * Clears the introducer nationality by emptying userData.IntroCountryMark, resetting its label to
 * the placeholder text and closing the dialog.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class IntroCountryResetListener implements DialogInterface.OnClickListener {
    public final AccountFormFragment form;
    public IntroCountryResetListener(AccountFormFragment form) { this.form = form; }
    @Override public void onClick(DialogInterface dialog, int which) {
        form.userData.IntroCountryMark = "";
        form.introducerNationalityText.setText("請選擇");
        dialog.dismiss();
    }
}
