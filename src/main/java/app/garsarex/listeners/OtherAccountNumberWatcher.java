/*
 * Keeps form.creditData.OtherAccountACNO equal to the first other-account number field by copying
 * its full text on every change; an emptied field stores an empty string.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherAccountNumberWatcher implements TextWatcher {
    public final AccountFormFragment form;
    public OtherAccountNumberWatcher(AccountFormFragment form) { this.form = form; }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { form.creditData.OtherAccountACNO = s.toString(); }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void afterTextChanged(Editable s) {}
}
