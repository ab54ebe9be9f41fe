/*
 * Key listener that presses the activity's authCheckButton when Enter is released. Only that
 * key-up is consumed; Enter key-down and all other keys return false, so the view still handles
 * them.
 */
package app.calsafen.callbacks;

import android.view.KeyEvent;
import android.view.View;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class OnEnterKeyListener implements View.OnKeyListener {
        public OnEnterKeyListener(CalsaFenActivity a){
            activity = a;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction()
                    == KeyEvent.ACTION_UP) {
                activity.authCheckButton.callOnClick();
                return true;
            }
            return false;
        }

        public final CalsaFenActivity activity;
    }
