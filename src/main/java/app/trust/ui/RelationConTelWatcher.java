/*
 * Rebuilds custData.relation_con_tel_ whenever the watched field changes. The changed text goes
 * before a dash and emergencyPhoneEdit's text after it.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationConTelWatcher implements TextWatcher {
    public final TrustProfileFragment host;

    public RelationConTelWatcher(TrustProfileFragment h) {
        host = h;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence c, int start, int before, int count) {
        try {
            // Typing "02" while the other field holds "1234" gives "02-1234"; an exception leaves
            // the previous value in place.
            host.custData.relation_con_tel_ = c.toString() + "-" + host.emergencyPhoneEdit.getText().toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
