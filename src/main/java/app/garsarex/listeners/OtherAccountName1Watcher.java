/*
 * Copies each edit of the field into creditData.OtherAccountName, storing the whole current text
 * rather than the change; only onTextChanged does anything.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherAccountName1Watcher implements TextWatcher {
    private final AccountFormFragment form;

    public OtherAccountName1Watcher(AccountFormFragment form) {
        this.form = form;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.creditData.OtherAccountName = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
