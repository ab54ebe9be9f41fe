/*
 * Keeps custData.con_fax_ in step with TrustProfileFragment's fax fields, joining the area field
 * and the changed text with a dash on every edit.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class FaxWatcher implements TextWatcher {
    public final TrustProfileFragment host;

    public FaxWatcher(TrustProfileFragment h) {
        host = h;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence c, int start, int before, int count) {
        try {
            // Area "02" with "1234" typed stores "02-1234", and an empty area gives "-1234". Any
            // exception is dropped and the old value stays.
            String fax = host.homeFaxAreaEdit.getText().toString()+ "-" + c.toString();
            host.custData.con_fax_ = fax;
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
