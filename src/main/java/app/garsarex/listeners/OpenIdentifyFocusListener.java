/*
 * Hides the soft keyboard whenever a field of the identity fragment loses focus; gaining focus
 * does nothing.
 */
package app.garsarex.listeners;

import android.view.View;

import app.http.CommonUtils;

public class OpenIdentifyFocusListener implements View.OnFocusChangeListener {

    public final GarsaRexIdentifyFragment owner;

    public OpenIdentifyFocusListener(GarsaRexIdentifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            CommonUtils.hideKeyboard(owner.getActivity());
        }
    }

}
