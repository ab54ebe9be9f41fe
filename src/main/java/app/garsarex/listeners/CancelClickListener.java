/*
 * Resets AccountFormFragment.step to 0 and calls the static goToNextStep, so the fragment's step
 * handling decides which page is shown next.
 */
package app.garsarex.listeners;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final AccountFormFragment fragment;

    public CancelClickListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.step = 0;
        AccountFormFragment.goToNextStep(fragment);
    }
}
