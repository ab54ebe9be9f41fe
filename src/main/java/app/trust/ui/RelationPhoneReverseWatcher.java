/*
 * Keeps custData.relation_con_tel5_ in step with the watched field. On each change it stores the
 * area field's text, a hyphen and the new text, so "02" and "1234567" give "02-1234567". Any
 * exception is swallowed, and the stored value then stays as it was.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationPhoneReverseWatcher implements TextWatcher {
    public final TrustProfileFragment form;

    public RelationPhoneReverseWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void onTextChanged(CharSequence c, int i, int i1, int i2) {
        try {

            String relativesPhone = form.introducerHomeAreaEdit.getText().toString() + "-" + c.toString();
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
