/*
 * When the email field loses focus while empty, shows an error on it and sets the form's
 * isOtherFilled flag.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class EmailFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public EmailFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Nothing here clears isOtherFilled for a filled field, so the flag keeps whatever value
        // another listener last set.
        if (!hasFocus && StringHelpers.isTextEmpty(this.form.emailEdit)) {
            this.form.emailEdit.setError("請輸入 EMail");
            this.form.isOtherFilled = true;
        }
    }
}
