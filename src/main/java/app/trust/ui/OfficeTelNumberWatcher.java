/*
 * Keeps custData.office_tel_ in step with edits to the main number field by rebuilding the whole
 * value from the three phone fields on each change.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficeTelNumberWatcher implements TextWatcher {
    public final TrustProfileFragment fragment;

    public OfficeTelNumberWatcher(TrustProfileFragment f) {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            // Example: area "02", typed "12345678" and extension "" give "02-12345678#". Any
            // exception is dropped and leaves office_tel_ as it was.
            fragment.custData.office_tel_ = fragment.companyPhoneAreaEdit.getText().toString() + "-" + text.toString() + "#" + fragment.companyPhoneExtensionEdit.getText().toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
