/*
 * Copies the communication address field into owner.userData.mailaddr on each edit and clears the
 * field's error once it holds any text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class MailAddressWatcher implements TextWatcher {
    public final AccountFormFragment owner;

    public MailAddressWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) return;
        // Empty text leaves any existing error in place; nothing here sets an error.
        if (!s.toString().equals("")) {
            owner.communicationAddressEdit.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.userData.mailaddr = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
