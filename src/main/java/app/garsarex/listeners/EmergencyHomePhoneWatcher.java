/*
 * Flags an emergency home phone made only of zeros. After each edit it sets an error on the field
 * and raises the form's isOtherFilled flag, or clears that flag as soon as any other character
 * appears.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class EmergencyHomePhoneWatcher implements TextWatcher {
    public final AccountFormFragment fragment;

    public EmergencyHomePhoneWatcher(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Empty text skips the loop and leaves the flag as it was. For "000" the last-index check
        // fires at i == 2; for "010" the loop breaks at i == 1.
        for (int i = 0; i < str.length(); i++) {
            if (!str.substring(i, i + 1).equals("0")) {
                // reset to unfill error
                fragment.isOtherFilled = false;
                break;
            }
            if (i == str.length() - 1) {
                fragment.emergencyHomePhoneEdit.setError("緊急聯絡人住家電話不可皆為0");
                // reset to filled error
                fragment.isOtherFilled = true;
            }

        }
    }
}
