/*
 * Marks the other-property field when it loses focus while empty, showing 請輸入其他動產 and setting
 * isOtherFilled true.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class OtherPropertyFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment fragment;

    public OtherPropertyFocusListener(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }

    @Override
    public void onFocusChange(View paramView, boolean paramBoolean) {
        // Unlike IntroTelAreaFocusListener, nothing here sets the flag false, so a filled field
        // leaves the earlier value in place.
        if (!paramBoolean) {
            if (StringHelpers.isTextEmpty(this.fragment.otherPropertyEdit)) {
                this.fragment.otherPropertyEdit.setError("請輸入其他動產");
                this.fragment.isOtherFilled = true;
            }
        }
    }
}
