/*
 * Copies each edit of the emergency contact mobile field into owner.userData.urgentcontactmobile,
 * with no trimming or validation.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class ContactMobileWatcher implements TextWatcher {
    public final AccountFormFragment owner;

    public ContactMobileWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged runs during each edit, so the stored value is always the full new text.
        owner.userData.urgentcontactmobile = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
