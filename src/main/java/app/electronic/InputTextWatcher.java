/*
 * Watches the verification-code input. It keeps fragment.codeEntered and the enabled state of
 * authCheckButton in step with whether the current text passes CommonUtils.isValidSixDigits.
 */
package app.electronic;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class InputTextWatcher implements TextWatcher {
    public final IdentifyFragment fragment;
    public InputTextWatcher(IdentifyFragment i_) {
        fragment = i_;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The text is re-checked after every edit, deletions included, so the button turns off
        // again as soon as the text stops passing.
        String stringInput = s.toString();
        if (CommonUtils.isValidSixDigits(stringInput)) {
            fragment.codeEntered = true;
        } else fragment.codeEntered = false;

        // The button state is always taken from the flag just written, so the two cannot disagree.
        if (fragment.codeEntered) fragment.authCheckButton.setEnabled(true);
        else fragment.authCheckButton.setEnabled(false);
    }
}
