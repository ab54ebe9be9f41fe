/*
 * Copies the chosen investment frequency into form.creditData.InvestRate each time the spinner
 * selection changes.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class InvestRateSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AccountFormFragment form;

    public InvestRateSelectedListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's own selected position instead of the position argument, so
        // frequencyValues must line up with the spinner items; position 2 maps to
        // frequencyValues.get(2).
        String investRate = this.form.frequencyValues.get(this.form.investmentFrequencySpinner.getSelectedItemPosition());
        // A null entry leaves the previous InvestRate unchanged.
        if (investRate != null) {
            this.form.creditData.InvestRate = investRate;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
