/*
 * Each finished edit of the mobile field calls LoginContentFragment's static updateSendCodeState
 * with the fragment held here. The other two text callbacks are left empty.
 */
package app.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

/**
 * Re-checks the mobile number on every edit, so the send-code button follows it.
 */
public class MobileTextWatcher implements TextWatcher {
    public final LoginContentFragment fragment;

    public MobileTextWatcher(LoginContentFragment fragment) {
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
        // This runs after the edit is applied, so anything the update reads from the fragment
        // already has the final text.
        LoginContentFragment.updateSendCodeState(fragment);
    }
}
