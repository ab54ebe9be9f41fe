/*
 * Opens the owner's selection dialog titled with the nationality string resource. List index 0 is
 * passed here, beside 1 for occupation and 2 for job position in the sibling listeners.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class NationalityPickListener implements View.OnClickListener {

    public final TrustProfileFragment owner;

    public NationalityPickListener(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String title = owner.getContext().getResources().getString(R.string.title_nationality);
        TrustProfileFragment.showSelectionDialog(owner, title, 0);
    }
}
