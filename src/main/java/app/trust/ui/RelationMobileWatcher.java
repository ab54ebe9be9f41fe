/*
 * Copies the watched field's full text into custData.relation_mobile_ after every edit in
 * TrustProfileFragment.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationMobileWatcher implements TextWatcher {
    public final TrustProfileFragment host;

    public RelationMobileWatcher(TrustProfileFragment h) {
        host = h;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence c, int start, int before, int count) {
        try {
            // Any exception, such as custData being null, is dropped and the old value stays.
            host.custData.relation_mobile_ = c.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
