/*
 * On focus loss with a blank residenceNoEdit, sets an error on that field and sets the owner's
 * isOtherFilled to true.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class AddressFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment owner;

    public AddressFocusListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean focus) {
        // Gaining focus changes nothing, so an earlier error stays on the field.
        if (!focus) {
            if (StringHelpers.textEqualsTrimmed(owner.residenceNoEdit, "")) {
                owner.residenceNoEdit.setError("請輸入戶籍地址郵遞區號");
                owner.isOtherFilled = true;
            }
        }
    }
}
