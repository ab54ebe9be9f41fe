/*
 * On click, opens the form's option dialog for job positions, titled with the title_job_position
 * string resource.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class JobPositionClickListener implements View.OnClickListener {
    public final AccountFormFragment form;

    public JobPositionClickListener(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void onClick(View v) {
        String title = this.form.getContext().getResources().getString(R.string.title_job_position);
        // The last argument tells this dialog apart from the occupation dialog, which passes 1.
        AccountFormFragment.showOptionDialog(this.form, title, 2);
    }
}
