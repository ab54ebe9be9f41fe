/*
 * Checks the company address when the field loses focus: if it is empty, the field shows an error
 * and form.isOtherFilled is set to true; otherwise the flag is set to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class CompanyAddressFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public CompanyAddressFocusListener(AccountFormFragment form) { this.form = form; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus also takes the else branch, so entering the field resets the flag to
        // false.
        if (!hasFocus && StringHelpers.isTextEmpty(form.companyAddressEdit)) {
            form.companyAddressEdit.setError("請輸入公司地址");
            form.isOtherFilled = true;
        } else {
            form.isOtherFilled = false;
        }
    }
}
