/*
 * Shows the bio login button only while the typed ID, trimmed and upper-cased, equals the saved
 * login ID and that ID has a non-empty bio ID. Otherwise the button is hidden.
 */
package app.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.cert.AppConfig;

public class LoginTextWatcher implements TextWatcher {
    public final LoginContentFragment fragment;

    public LoginTextWatcher(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String loginID = AppConfig.getInstance().getLoginId();

        // Example: a saved ID of AB12 with the input " ab12 " matches, so the button shows if a
        // bio ID is stored.
        if (loginID != null
                && loginID.equals(s.toString().toUpperCase().trim())
                && !AppConfig.getInstance().getBioLoginId(loginID).isEmpty()) {
            this.fragment.bioButton.setVisibility(View.VISIBLE);
        } else {
            this.fragment.bioButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
