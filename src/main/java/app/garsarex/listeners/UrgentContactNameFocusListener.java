/*
 * Checks the emergency contact name when its field loses focus: an empty name gets an inline error
 * and sets form.isOtherFilled to true. Every other focus change, including gaining focus, sets it
 * to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class UrgentContactNameFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public UrgentContactNameFocusListener(AccountFormFragment form) { this.form = form; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(form.emergencyNameEdit)) {
            form.emergencyNameEdit.setError("請輸入緊急聯絡人姓名");
            form.isOtherFilled = true;
        } else {
            form.isOtherFilled = false;
        }
    }
}
