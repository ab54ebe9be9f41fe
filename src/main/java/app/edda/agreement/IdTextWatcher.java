package app.edda.agreement;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class IdTextWatcher implements TextWatcher {
    public final EddaIdentifyFragment fragment;

    public IdTextWatcher(EddaIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }
    /**
     * The SMS button stays enabled only while the text passes isValidNationalId. CRS options 0
     * and 1 are enabled on valid input and never disabled here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (CommonUtils.isValidNationalId(s.toString().trim())) {
            fragment.crsRadioGroup.getChildAt(0).setEnabled(true);
            fragment.crsRadioGroup.getChildAt(1).setEnabled(true);
            fragment.sendButton.setEnabled(true);
        } else {
            fragment.sendButton.setEnabled(false);
        }
    }
}
