/*
 * When clicked, opens the form's option dialog with the localized nationality title and selector
 * 0.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class NationalityClickListener implements View.OnClickListener {
    public final AccountFormFragment referrerFragment;

    public NationalityClickListener(AccountFormFragment referrerFragment) {
        this.referrerFragment = referrerFragment;
    }

    @Override
    public void onClick(View v) {
        AccountFormFragment.showOptionDialog(referrerFragment,
                referrerFragment.getContext().getResources().getString(R.string.title_nationality), 0);
    }
}
