/*
 * Copies every edit of its field into form.userData.fbacno, so the user data always holds the
 * field's current text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class FbacnoTextWatcher implements TextWatcher {
    public final AccountFormFragment form;

    public FbacnoTextWatcher(AccountFormFragment fragment) {
        this.form = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // charSequence is the whole new text, not just the changed span, so this assignment
        // replaces the previous value.
        this.form.userData.fbacno = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
