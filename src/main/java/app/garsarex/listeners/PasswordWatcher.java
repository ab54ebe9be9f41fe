/*
 * After each edit of the password field, re-runs GarsaRexActivity's password check and
 * start-button update through the same two static calls as PasswordConfirmWatcher.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

public class PasswordWatcher implements TextWatcher {
    public final GarsaRexActivity activity;

    public PasswordWatcher(GarsaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields trigger this same pair, so the check repeats whichever of the two changes.
        GarsaRexActivity.validatePassword(activity);
        GarsaRexActivity.updateStartButton(activity);
    }
}
