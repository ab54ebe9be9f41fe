/*
 * Dialog button handler that resets the introducer nationality choice: it empties the stored
 * country ID, puts the placeholder text back on the selector, and then closes the dialog.
 */
package app.calsafen.callbacks;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener — clears introducer nationality selection.
 */
public class ClearCountryListener implements DialogInterface.OnClickListener {

    private final CalsaFenFragment owner;

    public ClearCountryListener(CalsaFenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.basicData.IntroCountryID = "";
        owner.introducerNationalitySelect.setText("請選擇");
        dialog.dismiss();
    }
}
