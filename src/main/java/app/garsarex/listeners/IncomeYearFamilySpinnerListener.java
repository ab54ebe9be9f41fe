/*
 * Stores the chosen yearly family income value in owner.creditData.IncomeYearFamily on each
 * spinner selection.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class IncomeYearFamilySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AccountFormFragment owner;

    public IncomeYearFamilySpinnerListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected position indexes familyIncomeValues, which needs an entry for each spinner
        // item; a null entry keeps the previous value.
        String tag = owner.familyIncomeValues.get(owner.familyIncomeSpinner.getSelectedItemPosition());
        if (null != tag) {
            owner.creditData.IncomeYearFamily = tag;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
