/*
 * Text watcher that copies each change of its field into the host profile fragment's
 * custData.relation_cname5_ while the user types. The before and after callbacks do nothing.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RelationNameWatcher implements TextWatcher {

    public final TrustProfileFragment host;

    public RelationNameWatcher(TrustProfileFragment host) {
        this.host = host;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        try {
            // Any exception, such as a null custData, is swallowed, so typing goes on and the
            // value is just not stored.
            host.custData.relation_cname5_ = s.toString();
        } catch (Exception E) {
        }

    }

}
