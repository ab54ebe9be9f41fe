/*
 * Keeps custData.relation_con_tel5_ in step as the watched area text changes. It puts the new text
 * before a hyphen and introducerHomeEdit's text, so "02" and "1234567" give "02-1234567".
 * Exceptions are ignored.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationPhoneWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public RelationPhoneWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void onTextChanged(CharSequence c, int i, int i1, int i2) {
        try {

            String relativesPhone = c.toString() + "-" + form.introducerHomeEdit.getText().toString();
            form.custData.relation_con_tel5_ = relativesPhone;

        } catch (Exception e) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
