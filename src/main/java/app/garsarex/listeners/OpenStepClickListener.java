/*
 * On click, sets the page's step to 1 before calling AccountFormFragment.goToNextStep with that
 * page.
 */
package app.garsarex.listeners;

import android.view.View;

public class OpenStepClickListener implements View.OnClickListener {
    public final AccountFormFragment page;

    public OpenStepClickListener(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(final View v) {
        page.step = 1;
        AccountFormFragment.goToNextStep(page);
    }
}
