/*
 * Focus handler for the login password field that hides the soft keyboard when the field loses
 * focus; gaining focus does nothing.
 */
package app.login.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class FocusHideKeyboardListener implements View.OnFocusChangeListener {
    public final LoginContentFragment fragment;

    public FocusHideKeyboardListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Skips the call when the field is not attached to a window and so has no token.
            if (fragment.passwordEdit.getWindowToken() != null)
                imm.hideSoftInputFromWindow(fragment.passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
