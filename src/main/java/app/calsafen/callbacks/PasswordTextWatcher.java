/*
 * Rechecks the password field after every edit and updates the activity's hint text and
 * passwordValid flag. A password must pass CommonUtils.isValidStrongPassword and must not contain
 * characters 1 to 9 of the ID from ServiceData. Only afterTextChanged does any work.
 */
package app.calsafen.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

import app.http.CommonUtils;
import app.http.ServiceData;

public class PasswordTextWatcher implements TextWatcher {

	public final CalsaFenActivity activity;

	public PasswordTextWatcher(CalsaFenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each branch sets passwordValid and the hint, and updateWarningVisibility runs after every edit.
		if (CommonUtils.isValidStrongPassword(s.toString())) {
			// subSequence(1, 10) takes the nine characters at indices 1 through 9, skipping the
			// first, so the ID must be at least 10 characters long.
			if (s
					.toString()
					.contains(
							ServiceData.getInstance().getID().subSequence(1, 10))) {
				activity.passwordHintText.setText("密碼不可使用身分證字號");
				activity.passwordValid = false;
			} else {
				// An accepted password clears the confirm field and resets passwordsMatch, so any
				// earlier confirmation has to be entered again.
				activity.passwordConfirmEditText.setText("");
				activity.passwordsMatch = false;
				activity.passwordHintText.setText("請輸入確認密碼");
				activity.passwordValid = true;
			}
		} else {
			activity.passwordHintText.setText("密碼強度不足，請輸入『英數字』八碼以上");
			activity.passwordValid = false;
		}
		CalsaFenActivity.updateWarningVisibility(activity);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	                              int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
