package app.electronic;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

/**
 * Keeps the send-code button in step with the cellphone text.
 */
public class CellphoneTextWatcher implements TextWatcher {
    public final IdentifyFragment fragment;
    public CellphoneTextWatcher(IdentifyFragment i_) {
        fragment = i_;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed after every edit; the button also needs a valid birthday.
        if (CommonUtils.isValidMobileNumber(s.toString().trim())) {
            fragment.accountEntered = true;
        } else fragment.accountEntered = false;

        IdentifyFragment.refreshSendButton(fragment);
    }
}
