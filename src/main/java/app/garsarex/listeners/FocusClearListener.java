/*
 * Clears the form's isOtherFilled flag on every focus change of the view, whether it gains or
 * loses focus.
 */
package app.garsarex.listeners;

import android.view.View;

public class FocusClearListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public FocusClearListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.form.isOtherFilled = false;
    }
}
