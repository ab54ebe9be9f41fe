/*
 * Checks the emergency contact's company phone area code on each focus change and keeps the form's
 * isOtherFilled flag matched to the result.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class EmergencyCodeFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment form;

    public EmergencyCodeFocusListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The error is set only when the field is left empty; every other focus change, including
        // gaining focus, clears the flag.
        if (!hasFocus && StringHelpers.isTextEmpty(this.form.emergencyCompanyPhoneAreaEdit)) {
            this.form.emergencyCompanyPhoneAreaEdit.setError("請輸入緊急聯絡人公司電話區碼");
            this.form.isOtherFilled = true;
            return;
        }
        this.form.isOtherFilled = false;
    }
}
