/*
 * Checks the mailing address postal code field on each focus change and keeps the form's
 * isOtherFilled flag matched to the result.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class MailZipFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public MailZipFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Tests the field with textEqualsTrimmed against "" rather than isTextEmpty; any other
        // focus change clears the flag.
        if (!hasFocus && StringHelpers.textEqualsTrimmed(this.form.communicationNoEdit, "")) {
            this.form.communicationNoEdit.setError("請輸入通訊地址郵遞區號");
            this.form.isOtherFilled = true;
            return;
        }
        this.form.isOtherFilled = false;
    }
}
