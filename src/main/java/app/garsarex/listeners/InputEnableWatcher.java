/*
 * Re-evaluates the code field after every edit. fragment.smsSent is overwritten with the
 * CommonUtils.isValidSixDigits result for the whole text, and the auth check button is enabled
 * only while that result is true, so any earlier value of smsSent is lost on each keystroke.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class InputEnableWatcher implements TextWatcher {

    public final GarsaRexIdentifyFragment fragment;

    public InputEnableWatcher(GarsaRexIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (CommonUtils.isValidSixDigits(s.toString())) {
            fragment.smsSent = true;
        } else {
            fragment.smsSent = false;
        }
        if (fragment.smsSent) {
            fragment.authCheckButton.setEnabled(true);
        } else {
            fragment.authCheckButton.setEnabled(false);
        }
    }
}
