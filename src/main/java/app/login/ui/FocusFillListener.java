/*
 * Focus handler for the login user-ID field: losing focus hides the soft keyboard, and gaining
 * focus while a saved ID is shown replaces the field text with the stored ID from AppConfig.
 */
package app.login.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.cert.AppConfig;

public class FocusFillListener implements View.OnFocusChangeListener {
    public final LoginContentFragment fragment;

    public FocusFillListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A view not attached to a window has no token, so the keyboard call is skipped.
            if (fragment.userIdEdit.getWindowToken() != null)
                imm.hideSoftInputFromWindow(fragment.userIdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (fragment.userIdEdit.getText().length() != 0 && fragment.hasSavedId) {
                // loginType 2 reads the login ID; any other type reads the open ID.
                if (fragment.loginType == 2)
                    fragment.userIdEdit.setText(AppConfig.getInstance().getLoginId().trim());
                else
                    fragment.userIdEdit.setText(AppConfig.getInstance().getOpenId().trim());
                // Clearing the flag limits the replacement to the first focus after a saved ID is
                // loaded.
                fragment.hasSavedId = false;
            }
        }
    }
}
