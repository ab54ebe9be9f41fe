/*
 * When focus is lost and the fragment's titlesEdit is blank after trimming, sets an error on
 * titlesEdit and sets isOtherFilled to true. Gaining focus, or leaving a non-blank field, sets
 * isOtherFilled to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class OccupationFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment fragment;

    public OccupationFocusListener(AccountFormFragment accountFormFragment) {
        this.fragment = accountFormFragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        if (z || !StringHelpers.textEqualsTrimmed(this.fragment.titlesEdit, "")) {
            this.fragment.isOtherFilled = false;
        } else {
            this.fragment.titlesEdit.setError("請輸入擔任職務");
            this.fragment.isOtherFilled = true;
        }
    }
}
