/*
 * Copies each change of the watched field into custData.email_ as typed, with no trimming or
 * format check. Any exception during the copy is swallowed, so it does not reach the text field.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class EmailTextWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public EmailTextWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            form.custData.email_ = s.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
