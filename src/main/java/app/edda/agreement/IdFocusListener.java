/*
 * Hides the soft keyboard when the ID field loses focus; gaining focus does nothing. The fragment
 * is read when the event fires, so the current activity is used.
 */
package app.edda.agreement;

import android.view.View;

import app.http.CommonUtils;

public class IdFocusListener implements android.view.View.OnFocusChangeListener {

    public final EddaIdentifyFragment fragment;

    public IdFocusListener(EddaIdentifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            //輸入完後
            CommonUtils.hideKeyboard(fragment.getActivity());
        }
    }
}
