/*
 * On each change, rebuilds custData.con_tel_ from homePhoneAreaEdit's text, a hyphen, then the new
 * text. With 02 in that field and 12345678 typed, it stores 02-12345678. An exception leaves
 * con_tel_ unchanged.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ConTelPrefixWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public ConTelPrefixWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String uniText = form.homePhoneAreaEdit.getText().toString() + "-" + s.toString();
            form.custData.con_tel_ = uniText;
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
