/*
 * Keeps custData.con_fax_ in step with the watched field. It stores the new text, a hyphen, then
 * homeFaxEdit's current text: typing 02 with 12345678 in homeFaxEdit gives 02-12345678. Exceptions
 * are swallowed.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ConFaxWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public ConFaxWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String uniText = s.toString() + "-" + form.homeFaxEdit.getText().toString();
            form.custData.con_fax_ = uniText;
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
