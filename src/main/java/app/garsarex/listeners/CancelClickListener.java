package app.garsarex.listeners;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final PersonalProfileFragment fragment;

    public CancelClickListener(PersonalProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Sets step 0 before goToNextStep. Submit sets 2 on the same call.
        fragment.step = 0;
        PersonalProfileFragment.goToNextStep(fragment);
    }
}
