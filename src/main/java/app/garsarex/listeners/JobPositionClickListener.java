package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class JobPositionClickListener implements View.OnClickListener {
    public final PersonalProfileFragment form;

    public JobPositionClickListener(PersonalProfileFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onClick(View v) {
        // Option list 2 is job position; OccupationClickListener uses 1 with its own title.
        String title = this.form.n().getResources().getString(R.string.title_job_position);
        PersonalProfileFragment.showOptionDialog(this.form, title, 2);
    }
}
