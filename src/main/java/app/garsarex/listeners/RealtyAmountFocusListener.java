/*
 * Marks an empty real-estate amount field with an error when it loses focus.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class RealtyAmountFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment owner;

    public RealtyAmountFocusListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // isOtherFilled is true only right after focus leaves an empty field and the error is set;
        // gaining focus, or leaving with text, resets it to false without clearing the error.
        if (!hasFocus && StringHelpers.isTextEmpty(owner.realEstateValueEdit)) {
            owner.realEstateValueEdit.setError("請輸入不動產設定金額");
            owner.isOtherFilled = true;
        } else {
            owner.isOtherFilled = false;
        }
    }

}
