/*
 * Hides the soft keyboard through CommonUtils when the watched view on the identify fragment loses
 * focus; gaining focus does nothing.
 */
package app.garsarex.listeners;

import android.view.View;

import app.http.CommonUtils;

public class HideKeyboardFocusListener implements View.OnFocusChangeListener {

    public final GarsaRexIdentifyFragment fragment;

    public HideKeyboardFocusListener(GarsaRexIdentifyFragment paramGarsaRexIdentifyFragment) {
        this.fragment = paramGarsaRexIdentifyFragment;
    }

    @Override
    public void onFocusChange(View paramView, boolean paramBoolean) {
        if (!paramBoolean) {
            // getActivity is read at each focus loss and can be null if the fragment is detached.
            CommonUtils.hideKeyboard(this.fragment.getActivity());
        }
    }
}
