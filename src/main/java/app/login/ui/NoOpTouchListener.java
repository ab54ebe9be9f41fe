/*
 * Returns false for every touch, so the event is not consumed; the fragment argument is ignored.
 */
package app.login.ui;

import android.view.MotionEvent;
import android.view.View;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class NoOpTouchListener implements View.OnTouchListener {
    public NoOpTouchListener(LoginContentFragment loginContentFragment) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
