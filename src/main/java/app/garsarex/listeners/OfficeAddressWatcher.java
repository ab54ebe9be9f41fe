/*
 * Keeps userData.officeaddr equal to the office address field's text and clears the field's error
 * mark once it holds text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficeAddressWatcher implements TextWatcher {
    private final AccountFormFragment form;

    public OfficeAddressWatcher(AccountFormFragment form) {
        this.form = form;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field keeps any error already shown; only non-empty text removes it.
        if(s != null && !s.toString().equals("")){
            form.companyAddressEdit.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.userData.officeaddr = s.toString();
    }
}
