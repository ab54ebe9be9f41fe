/*
 * Marks the name field with an error and sets fragment.isOtherFilled when the field loses focus
 * while StringHelpers.isTextEmpty reports it empty. Unlike the phone and service organisation
 * listeners, it never clears the flag.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;

public class NameFocusListener implements View.OnFocusChangeListener {

    public final AccountFormFragment fragment;

    public NameFocusListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(fragment.nameEdit)) {
            fragment.nameEdit.setError("請輸入姓名");
            fragment.isOtherFilled = true;
        }
    }
}
