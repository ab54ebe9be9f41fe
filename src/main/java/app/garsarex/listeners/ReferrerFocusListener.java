/*
 * Sets isOtherFilled to true and shows an error only when the introducer name field loses focus
 * while empty. Every other focus change, including gaining focus, resets the flag to false.
 */
package app.garsarex.listeners;

import android.view.View;

public class ReferrerFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment referrerFragment;

    public ReferrerFocusListener(AccountFormFragment referrerFragment) {
        this.referrerFragment = referrerFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && referrerFragment.introducerNameEdit.getText().length() == 0) {
            referrerFragment.introducerNameEdit.setError("請選擇介紹人姓名");
            referrerFragment.isOtherFilled = true;
        } else {
            referrerFragment.isOtherFilled = false;
        }
    }
}
