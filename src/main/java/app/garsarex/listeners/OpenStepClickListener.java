package app.garsarex.listeners;

import android.view.View;

public class OpenStepClickListener implements View.OnClickListener {
    public final PersonalProfileFragment page;

    public OpenStepClickListener(final PersonalProfileFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(final View v) {
        // step is set before the static call, so goToNextStep receives page with step already 1.
        page.step = 1;
        PersonalProfileFragment.goToNextStep(page);
    }
}
