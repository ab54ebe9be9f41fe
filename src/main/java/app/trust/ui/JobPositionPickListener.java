/*
 * Opens the owner's selection dialog titled with the job-position string resource. List index 2 is
 * passed here, beside 0 for nationality and 1 for occupation in the sibling listeners.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class JobPositionPickListener implements View.OnClickListener {

    public final TrustProfileFragment owner;

    public JobPositionPickListener(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String title = owner.getContext().getResources().getString(R.string.title_job_position);
        TrustProfileFragment.showSelectionDialog(owner, title, 2);
    }
}
