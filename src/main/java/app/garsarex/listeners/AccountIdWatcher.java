/*
 * A TextWatcher for the identify screen's id field that acts only after each edit; the other two
 * hooks are empty.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

/**
 * The CRS options start disabled; they are enabled once the text passes isValidNationalId.
 */
public class AccountIdWatcher implements TextWatcher {
    public final GarsaRexIdentifyFragment fragment;

    public AccountIdWatcher(GarsaRexIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing here disables the options again, so once a valid id has been typed they stay
        // enabled even if the text is later changed.
        if (CommonUtils.isValidNationalId(s.toString().trim())) {
            fragment.crsRadioGroup.getChildAt(0).setEnabled(true);
            fragment.crsRadioGroup.getChildAt(1).setEnabled(true);
        }
    }
}
