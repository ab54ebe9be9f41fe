/*
 * Copies every edit of the free-text daily limit field into
 * form.creditData.CreInvestStockamtOther.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class StockAmountOtherTextWatcher implements TextWatcher {
    public final AccountFormFragment form;

    public StockAmountOtherTextWatcher(AccountFormFragment fragment) {
        this.form = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Stores the full current text, so this value follows the field until
        // StockAmountSelectedListener clears it for a non-other choice.
        this.form.creditData.CreInvestStockamtOther = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
