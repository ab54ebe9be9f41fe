/*
 * Key handler for the phone number field: releasing Enter hides the soft keyboard and then presses
 * the send-verification button, but only if that button is enabled.
 */
package app.calsafen.callbacks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * OnKeyListener that triggers a button click when Enter is released.
 */
public class EnterKeyListener implements View.OnKeyListener {

    private final CalsaFenActivity activity;

    public EnterKeyListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter is acted on; key-down and all other keys return false, so the
        // view still handles them normally.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                (event.getAction() == KeyEvent.ACTION_UP)) {

            InputMethodManager manager =
                    (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(activity.cellphoneEditText.getWindowToken(), 0);

            if (activity.sendVerifyButton.isEnabled())
                activity.sendVerifyButton.callOnClick();

            // The event is consumed even when the button was disabled and nothing was sent.
            return true;
        }
        return false;
    }
}
