/*
 * Rebuilds custData.relation_con_tel_ whenever the watched field changes. emergencyPhoneAreaEdit's
 * text goes before a dash and the changed text after it.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationConTelPrefixWatcher implements TextWatcher {
    public final TrustProfileFragment host;

    public RelationConTelPrefixWatcher(TrustProfileFragment h) {
        host = h;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence c, int start, int before, int count) {
        try {
            // Area "02" with "1234" typed gives "02-1234"; an exception leaves the previous value
            // in place.
            host.custData.relation_con_tel_ = host.emergencyPhoneAreaEdit.getText().toString() + "-" +c.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
