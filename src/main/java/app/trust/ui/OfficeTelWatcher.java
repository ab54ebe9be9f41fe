/*
 * On each change, rebuilds custData.office_tel_ as the new text, a hyphen, companyPhoneEdit's
 * text, a hash and companyPhoneExtensionEdit's text. For example, 02, 12345678 and 99 give
 * 02-12345678#99. An empty extension still leaves the trailing hash.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficeTelWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public OfficeTelWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String uniText = s.toString() + "-"
                    + form.companyPhoneEdit.getText().toString() + "#"
                    + form.companyPhoneExtensionEdit.getText().toString();
            form.custData.office_tel_ = uniText;
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
