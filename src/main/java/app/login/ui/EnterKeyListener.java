/*
 * Submits the login form from the keyboard: when Enter is released in a view this listener is
 * attached to, it hides the soft keyboard and clicks the fragment's send-check button, but only if
 * that button is enabled.
 */
package app.login.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class EnterKeyListener implements View.OnKeyListener {
    // Instances
    public final LoginContentFragment fragment;

    // constructor
    public EnterKeyListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean processed = false;
        // Only the key-up of Enter is consumed; its key-down and every other key return false and
        // go on to the view's default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER &&
                event.getAction() == KeyEvent.ACTION_UP) {
            final Activity activity = fragment.getActivity();
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    fragment.mobileEdit.getWindowToken(), 0);
            if (fragment.sendCheckButton.isEnabled())
                fragment.sendCheckButton.callOnClick();
            processed = true;
        }
        return processed;
    }
}
