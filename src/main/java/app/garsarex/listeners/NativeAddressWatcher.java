/*
 * Mirrors the native address field into form.userData.nativeaddr on each change, replacing the
 * stored value with the field's full text, so the model matches what is shown.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class NativeAddressWatcher implements TextWatcher {
    public final AccountFormFragment form;
    public NativeAddressWatcher(AccountFormFragment form) { this.form = form; }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { form.userData.nativeaddr = s.toString(); }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void afterTextChanged(Editable s) {}
}
