/*
 * Checks the emergency contact mobile field on focus changes and sets an error when focus leaves
 * it blank.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class ContactFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment owner;

    public ContactFocusListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean focus) {
        // Every other case, including gaining focus, sets isOtherFilled false.
        if (!focus && StringHelpers.isTextEmpty(owner.emergencyCellPhoneEdit)) {
            owner.emergencyCellPhoneEdit.setError("請輸入緊急聯絡人行動電話");
            owner.isOtherFilled = true;
        } else {
            owner.isOtherFilled = false;
        }
    }
}
