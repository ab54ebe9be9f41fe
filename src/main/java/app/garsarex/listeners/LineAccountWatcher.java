/*
 * Mirrors every edit of a text field into the form's userData.lineacno; the other two TextWatcher
 * callbacks do nothing.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class LineAccountWatcher implements TextWatcher {
    private final AccountFormFragment form;

    public LineAccountWatcher(AccountFormFragment form) {
        this.form = form;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text after the change, not just the inserted part, so plain assignment
        // keeps the field in step.
        form.userData.lineacno = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
