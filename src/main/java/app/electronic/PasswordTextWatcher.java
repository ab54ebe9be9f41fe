/*
 * Rechecks password strength after each edit in ElectronicSetPasswordFragment, updates the prompt
 * and the validity flags, then asks the fragment to refresh its confirm button.
 */
package app.electronic;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class PasswordTextWatcher implements TextWatcher {
    public final ElectronicSetPasswordFragment passwordFragment;

    public PasswordTextWatcher(ElectronicSetPasswordFragment passwordFragment) {
        this.passwordFragment = passwordFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence char_sequence, int number1, int number2, int number3) {
    }

    @Override
    public void onTextChanged(CharSequence char_sequence, int number1, int number2, int number3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 判斷密碼強度。
        if (CommonUtils.isValidStrongPassword(editable.toString())) {
            // A new strong password invalidates any earlier confirmation, so the confirm field is
            // emptied and marked invalid until it is entered again.
            this.passwordFragment.passwordConfirmInput.setText("");
            this.passwordFragment.confirmValid = false;
            this.passwordFragment.passwordPrompt.setText("請輸入確認密碼");
            this.passwordFragment.passwordValid = true;
        } else {
            // A weak password leaves the confirm field untouched but marks the password invalid,
            // which updateButtonState then reads.
            this.passwordFragment.passwordPrompt.setText("密碼強度不足，請輸入『英數字』八碼以上");
            this.passwordFragment.passwordValid = false;
        }

        // 呼叫函數判斷是否啟用確認按鈕。
        ElectronicSetPasswordFragment.updateButtonState(this.passwordFragment);
    }
}
