/*
 * Keeps custData.office_tel_ in step with edits to the extension field by rebuilding the whole
 * value from the area, number and extension fields on each change.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficeTelExtensionWatcher implements TextWatcher {
    public final TrustProfileFragment fragment;

    public OfficeTelExtensionWatcher(TrustProfileFragment f) {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            // Example: area "02", number "12345678" and typed "99" give "02-12345678#99". An empty
            // extension still leaves the trailing '#'. Any exception is dropped and leaves
            // office_tel_ unchanged.
            fragment.custData.office_tel_ = fragment.companyPhoneAreaEdit.getText().toString() + "-" + fragment.companyPhoneEdit.getText().toString() + "#" + text.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
