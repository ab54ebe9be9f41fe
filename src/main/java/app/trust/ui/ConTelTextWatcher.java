/*
 * On each change, rebuilds custData.con_tel_ as the new text, a hyphen, then homePhoneEdit's text,
 * so 02 typed with 12345678 in homePhoneEdit gives 02-12345678. ConTelPrefixWatcher writes the
 * same field, so whichever fires last wins.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ConTelTextWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public ConTelTextWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String uniText = s.toString() + "-" + form.homePhoneEdit.getText().toString();
            form.custData.con_tel_ = uniText;
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
