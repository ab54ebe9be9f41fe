/*
 * Runs one login attempt for LoginContentFragment: it picks the user ID, rejects empty input or
 * blocked ID prefixes with a 2001 message to the fragment's handler, and otherwise passes the ID
 * and the password field's text to logInCenter.login.
 */
package app.login.ui;

import android.os.Handler;
import com.google.android.material.textfield.TextInputEditText;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.strings.StringHelpers;

public final class LoginTask implements Runnable {
    public final LoginContentFragment fragment;
    public final String account;

    public LoginTask(LoginContentFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void run() {
        LoginContentFragment loginFragment = this.fragment;
        String accountText = this.account;
        String userId;
        // A saved ID is normalised the same way as typed text, trimmed and upper-cased: " a123 "
        // becomes "A123".
        if (loginFragment.hasSavedId) {
            String savedId = loginFragment.settings.getLoginId();
            String trimmedId = savedId.trim();
            userId = trimmedId.toUpperCase();
        } else {
            TextInputEditText userIdEdit = this.fragment.userIdEdit;
            userId = StringHelpers.getUpperTrimmedText(userIdEdit);
        }

        // The account string given to the constructor is only checked for emptiness; the password
        // sent comes from passwordEdit.
        if (userId.isEmpty() || accountText.isEmpty()) {
            Handler handler = this.fragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, "登入失敗：請輸入正確的帳號及密碼"));
            return;
        }

        // The prefix check runs on the upper-cased ID, so "self01" is rejected too.
        if (userId.startsWith("SELF") || userId.startsWith("SALE")) {
            Handler handler = this.fragment.messageHandler;
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, "登入失敗：暫不提供此類帳戶登入使用"));
            return;
        }

        this.fragment.logInCenter.login(Boolean.FALSE, userId, this.fragment.passwordEdit.getText().toString(), fragment.context);
    }
}
