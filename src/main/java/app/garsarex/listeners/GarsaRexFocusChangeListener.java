/*
 * Hides the soft keyboard through CommonUtils.hideKeyboard whenever the view it is attached to
 * loses focus. Gaining focus does nothing, so the keyboard can open normally.
 */
package app.garsarex.listeners;

import android.view.View;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

public class GarsaRexFocusChangeListener implements View.OnFocusChangeListener {
    public final GarsaRexActivity activity;
    public GarsaRexFocusChangeListener(GarsaRexActivity activity) { this.activity = activity; }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus)
            CommonUtils.hideKeyboard(activity);
    }
}
