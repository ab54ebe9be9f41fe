/*
 * Hides the soft keyboard when the code field loses focus, just as IdFocusListener does for the ID
 * field; gaining focus does nothing.
 */
package app.edda.agreement;

import android.view.View;

import app.http.CommonUtils;

public class PasswordFocusListener implements android.view.View.OnFocusChangeListener {
    public final EddaIdentifyFragment fragment;

    public PasswordFocusListener(EddaIdentifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            CommonUtils.hideKeyboard(fragment.getActivity());
        }
    }
}
