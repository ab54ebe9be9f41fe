/*
 * Mirrors the text into fragment.userData.officepost on each change. Once the text is non-empty,
 * it clears any error shown on fragment.titlesEdit; an empty text leaves that error untouched.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OfficePostWatcher implements TextWatcher {

    public final AccountFormFragment fragment;

    public OfficePostWatcher(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.userData.officepost = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && !s.toString().equals("")) {
            fragment.titlesEdit.setError(null);
        }
    }
}
