/*
 * Copies the chosen personal assets value into owner.creditData.Assets whenever the spinner
 * selection changes.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class AssetsSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AccountFormFragment owner;

    public AssetsSpinnerListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes assetsValues, so that list must line up with the spinner's
        // items; a null entry leaves Assets unchanged.
        String tag = owner.assetsValues.get(owner.personalAssetsSpinner.getSelectedItemPosition());
        if (null != tag) {
            owner.creditData.Assets = tag;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
