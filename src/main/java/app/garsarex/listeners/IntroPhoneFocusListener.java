/*
 * When the introducer phone field loses focus while its text length is 0, it shows an error and
 * sets fragment.isOtherFilled to true. Any other focus change, including gaining focus, sets the
 * flag back to false.
 */
package app.garsarex.listeners;

import android.view.View;

public class IntroPhoneFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment fragment;

    public IntroPhoneFocusListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && fragment.introducerPhoneEdit.getText().length() == 0) {
            fragment.introducerPhoneEdit.setError("請填寫介紹人電話");
            fragment.isOtherFilled = true;
        } else {
            fragment.isOtherFilled = false;
        }
    }
}
