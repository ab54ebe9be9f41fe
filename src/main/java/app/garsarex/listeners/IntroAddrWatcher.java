/*
 * Copies the field's full text into fragment.userData.IntroAddr on each change. Clearing the field
 * stores an empty string rather than leaving the old address; no validation happens here.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class IntroAddrWatcher implements TextWatcher {

    public final AccountFormFragment fragment;

    public IntroAddrWatcher(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.userData.IntroAddr = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
