/*
 * Checks the emergency contact's company phone number on each focus change and keeps the form's
 * isOtherFilled flag matched to the result.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class EmergencyPhoneFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public EmergencyPhoneFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The error is set only when the field is left empty; every other focus change, including
        // gaining focus, clears the flag.
        if (!hasFocus && StringHelpers.isTextEmpty(this.form.emergencyCompanyPhoneEdit)) {
            this.form.emergencyCompanyPhoneEdit.setError("請輸入緊急聯絡人公司電話");
            this.form.isOtherFilled = true;
            return;
        }
        this.form.isOtherFilled = false;
    }
}
