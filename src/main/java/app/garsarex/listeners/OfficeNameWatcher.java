/*
 * Keeps the account form's userData.officename equal to the company field's text and clears that
 * field's error once it holds text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficeNameWatcher implements TextWatcher {

    public final AccountFormFragment owner;

    public OfficeNameWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text is copied on every change, so the stored name matches the field
        // after each keystroke.
        owner.userData.officename = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only clearing happens here; an empty field leaves any existing error untouched.
        if (s != null && !s.toString().equals("")) {
            owner.companyEdit.setError(null);
        }
    }

}
