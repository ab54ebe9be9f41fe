/*
 * Opens the owner's selection dialog titled with the occupation string resource. List index 1 is
 * passed here, beside 0 for nationality and 2 for job position in the sibling listeners.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class OccupationPickListener implements View.OnClickListener {

    public final TrustProfileFragment owner;

    public OccupationPickListener(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String title = owner.getContext().getResources().getString(R.string.title_occupation);
        TrustProfileFragment.showSelectionDialog(owner, title, 1);
    }
}
