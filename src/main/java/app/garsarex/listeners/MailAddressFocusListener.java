/*
 * Checks the communication address when it loses focus and records the result in the form's shared
 * isOtherFilled flag.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class MailAddressFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public MailAddressFocusListener(AccountFormFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus, or leaving with text present, clears the flag, even if another field had
        // set it.
        if (!hasFocus && StringHelpers.isTextEmpty(form.communicationAddressEdit)) {
            form.communicationAddressEdit.setError("請輸入通訊地址");
            form.isOtherFilled = true;
        } else {
            form.isOtherFilled = false;
        }
    }
}
