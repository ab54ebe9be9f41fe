/*
 * When the attached field loses focus while AccountFormFragment's company phone area-code field is
 * empty, marks that field with an error and sets page.isOtherFilled to true; any other focus
 * change sets it to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class CompanyCodeFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment page;

    public CompanyCodeFocusListener(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(page.companyPhoneAreaEdit)) {
            page.companyPhoneAreaEdit.setError("請輸入公司電話區碼");
            page.isOtherFilled = true;
        } else {
            page.isOtherFilled = false;
        }
    }
}
