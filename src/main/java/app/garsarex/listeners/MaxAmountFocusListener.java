/*
 * Shows an error on the free-text daily trading limit field when it loses focus while empty, and
 * sets isOtherFilled.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class MaxAmountFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public MaxAmountFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only sets the flag; a filled field leaves isOtherFilled as another listener last left
        // it.
        if (!hasFocus && StringHelpers.isTextEmpty(this.form.dayLimitOtherEdit)) {
            this.form.dayLimitOtherEdit.setError("請輸入希望單日買賣最高額度");
            this.form.isOtherFilled = true;
        }
    }
}
