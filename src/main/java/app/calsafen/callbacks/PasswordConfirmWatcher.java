/*
 * Compares the edited text with the password field after every edit, but only once the activity
 * marks the password valid. It sets passwordsMatch and either a mismatch hint or an empty hint.
 * AddOnlinePasswordClickListener treats that empty hint as leave to send.
 */
package app.calsafen.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class PasswordConfirmWatcher implements TextWatcher {
    public final CalsaFenActivity activity;

    public PasswordConfirmWatcher(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // While passwordValid is false, the hint and passwordsMatch keep whatever values they last
        // had.
        if (this.activity.passwordValid) {
            if (editable.toString().equals(this.activity.accountPasswordEditText.getText().toString())) {
                this.activity.passwordsMatch = true;
                this.activity.passwordHintText.setText("");
            } else {
                this.activity.passwordsMatch = false;
                this.activity.passwordHintText.setText("確認密碼與原密碼不符合");
            }
            // Runs after both the flag and the hint are updated, in either branch.
            CalsaFenActivity.updateWarningVisibility(this.activity);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence value, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence value, int start, int before, int count) {
    }
}
