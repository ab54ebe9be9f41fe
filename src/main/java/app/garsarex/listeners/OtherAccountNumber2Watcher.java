/*
 * Keeps form.creditData.OtherAccountACNO2 equal to the second other-account number field by
 * copying its full text on every change; clearing the field stores an empty string, not null.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherAccountNumber2Watcher implements TextWatcher {
    public final AccountFormFragment form;

    public OtherAccountNumber2Watcher(AccountFormFragment form) { this.form = form; }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.creditData.OtherAccountACNO2 = s.toString();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void afterTextChanged(Editable s) {}
}
