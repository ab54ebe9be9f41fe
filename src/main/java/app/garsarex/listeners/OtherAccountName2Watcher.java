/*
 * Mirrors every edit of the second other-account name field into creditData.OtherAccountName2,
 * empty text included; the before and after hooks do nothing.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherAccountName2Watcher implements TextWatcher {
    public final AccountFormFragment form;
    public OtherAccountName2Watcher(AccountFormFragment form) { this.form = form; }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { form.creditData.OtherAccountName2 = s.toString(); }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void afterTextChanged(Editable s) {}
}
