/*
 * Copies the watched field's text into userData.IntroTelCode on every change; the before and after
 * callbacks do nothing.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class IntroTelCodeWatcher implements TextWatcher {

    public final AccountFormFragment fragment;

    public IntroTelCodeWatcher(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                                  int paramInt3) {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                              int paramInt3) {
        // Runs for every edit, so clearing the field stores an empty string, not null, and the
        // model always holds the full current text.
        this.fragment.userData.IntroTelCode = paramCharSequence.toString();
    }
}
