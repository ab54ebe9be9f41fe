/*
 * Checks the introducer phone area field on focus change: leaving it empty shows an error and sets
 * isOtherFilled true; every other change sets it false.
 */
package app.garsarex.listeners;

import android.view.View;

public class IntroTelAreaFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment fragment;

    public IntroTelAreaFocusListener(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }

    @Override
    public void onFocusChange(View paramView, boolean paramBoolean) {
        if (!paramBoolean && this.fragment.introducerPhoneAreaEdit.getText().length() == 0) {
            this.fragment.introducerPhoneAreaEdit.setError("請填寫介紹人電話區域碼");
            this.fragment.isOtherFilled = true;
        } else {
            // Gaining focus also clears the flag, even while the field is empty or when another
            // field set it.
            this.fragment.isOtherFilled = false;
        }
    }
}
