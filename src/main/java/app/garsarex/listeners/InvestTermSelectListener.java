/*
 * Copies the chosen investment term into the form's credit data. The spinner's current position
 * indexes investExperienceValues, and a non-null entry becomes creditData.InvestTerm.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class InvestTermSelectListener implements AdapterView.OnItemSelectedListener {
    public final AccountFormFragment owner;

    public InvestTermSelectListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The index comes from the spinner itself, not the position argument, and a null entry
        // keeps the earlier term.
        String tag = owner.investExperienceValues.get(owner.investmentTermSpinner.getSelectedItemPosition());
        if (null != tag) {
            owner.creditData.InvestTerm = tag;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
