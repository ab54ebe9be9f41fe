/*
 * Flags the company field with an error and sets fragment.isOtherFilled when the field loses focus
 * while textEqualsTrimmed matches it against the empty string. Any other focus change resets the
 * flag to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class ServiceOrgFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment fragment;

    public ServiceOrgFocusListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && StringHelpers.textEqualsTrimmed(fragment.companyEdit, "")) {
            fragment.companyEdit.setError("請輸入服務機構");
            fragment.isOtherFilled = true;
        } else {
            fragment.isOtherFilled = false;
        }
    }
}
