/*
 * After each edit, checks the confirm-password field against the main password field, but only
 * once the fragment has marked the main password valid. It sets the fragment's confirmValid flag,
 * shows or clears a mismatch prompt, and then asks the fragment to refresh its button state.
 */
package app.electronic;

import android.text.Editable;
import android.text.TextWatcher;

public class PasswordConfirmWatcher implements TextWatcher {
    public final ElectronicSetPasswordFragment fragment;

    public PasswordConfirmWatcher(ElectronicSetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // While passwordValid is false the confirm field is ignored, so confirmValid, the prompt
        // and the button state stay as they were.
        if (this.fragment.passwordValid) {
            String confirmText = editable.toString();
            String passwordText = this.fragment.passwordInput.getText().toString();
            // The comparison is exact and case-sensitive, with no trimming, so "abc " does not
            // match "abc".
            if (confirmText.equals(passwordText)) {
                ElectronicSetPasswordFragment passwordTextChanged = this.fragment;
                passwordTextChanged.confirmValid = true;
                passwordTextChanged.passwordPrompt.setText("");
            } else {
                ElectronicSetPasswordFragment passwordTextChanged = this.fragment;
                passwordTextChanged.confirmValid = false;
                passwordTextChanged.passwordPrompt.setText("確認密碼與原密碼不符合");
            }
            ElectronicSetPasswordFragment.updateButtonState(this.fragment);
        }
    }
}
