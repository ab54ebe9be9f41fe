package app.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.http.CommonUtils;

/**
 * pendingFlag holds whether the new password is strong (letters or digits, 8 or more);
 * ChangePasswordListener refuses the change while it is false.
 */
public class NewPasswordTextWatcher implements TextWatcher {
    public final LoginContentFragment fragment;

    public NewPasswordTextWatcher(LoginContentFragment fragment) {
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
        fragment.pendingFlag = CommonUtils.isValidStrongPassword(s.toString());
    }
}
