/*
 * Copies the watched field's text into custData.serv_ on every change, untrimmed; an empty field
 * stores the empty string. Any exception is swallowed.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ServTextWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public ServTextWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            form.custData.serv_ = s.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
