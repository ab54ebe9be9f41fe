/*
 * Stores the chosen daily trading limit in creditData.CreInvestStockamt. It shows the free-text
 * amount layout only for the last option; any other choice hides that layout and empties the
 * free-text value.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class StockAmountSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AccountFormFragment form;

    public StockAmountSelectedListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Uses the spinner's selected position, not the position argument, so dayLimitValues must
        // line up with the spinner items.
        String investStockAmount = this.form.dayLimitValues.get(this.form.dayLimitSpinner.getSelectedItemPosition());
        if (investStockAmount != null) {
            this.form.creditData.CreInvestStockamt = investStockAmount;
            // the last entry stands for "other" and shows the free-text amount field
            if (Integer.parseInt(investStockAmount) == this.form.dayLimitNames.size() - 1) {
                this.form.dayLimitOtherLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.form.dayLimitOtherLayout.setVisibility(View.GONE);
            this.form.creditData.CreInvestStockamtOther = "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
