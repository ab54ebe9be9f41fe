/*
 * Clears the form's isOtherFilled flag on every focus change of its view, gained or lost, without
 * checking the field.
 */
package app.garsarex.listeners;

import android.view.View;

public class ResetErrorFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public ResetErrorFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.form.isOtherFilled = false;
    }
}
