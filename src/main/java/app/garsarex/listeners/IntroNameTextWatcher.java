/*
 * Copies every edit of its field into form.userData.IntroName, so the user data always holds the
 * field's current text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class IntroNameTextWatcher implements TextWatcher {
    public final AccountFormFragment form;

    public IntroNameTextWatcher(AccountFormFragment fragment) {
        this.form = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // charSequence is the full current text, so clearing the field stores an empty string
        // rather than leaving the old name.
        this.form.userData.IntroName = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
