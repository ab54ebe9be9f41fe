/*
 * When the attached field loses focus while the company phone field is empty, sets an error on
 * that field and page.isOtherFilled to true.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class CompanyPhoneFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment page;

    public CompanyPhoneFocusListener(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(page.companyPhoneEdit)) {
            page.companyPhoneEdit.setError("請輸入公司電話");
            // No branch here resets the flag, so it stays true until other code clears it.
            page.isOtherFilled = true;
        }
    }
}
