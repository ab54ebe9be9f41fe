/*
 * Click handler that hides the soft keyboard from whichever view currently has focus in the
 * fragment's activity.
 */
package app.login.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class HideKeyboardClickListener implements View.OnClickListener {
    public final LoginContentFragment fragment;

    public HideKeyboardClickListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With no focused view there is no window token to hide from, so nothing is done.
        if (fragment.getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
