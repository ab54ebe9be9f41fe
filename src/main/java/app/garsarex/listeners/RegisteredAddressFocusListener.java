/*
 * Checks the residence address field when it loses focus: an empty field gets an inline error and
 * sets form.isOtherFilled to true. Any other focus change, including gaining focus, sets the flag
 * to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class RegisteredAddressFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public RegisteredAddressFocusListener(AccountFormFragment form) { this.form = form; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(form.residenceAddressEdit)) {
            form.residenceAddressEdit.setError("請輸入戶籍地址");
            form.isOtherFilled = true;
        } else {
            form.isOtherFilled = false;
        }
    }
}
