/*
 * Copies the field's full text into fragment.userData.IntroAcno on each change. The model
 * therefore holds the latest text, including an empty string once the field is cleared; no
 * validation happens here.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class IntroAcnoWatcher implements TextWatcher {

    public final AccountFormFragment fragment;

    public IntroAcnoWatcher(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.userData.IntroAcno = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
