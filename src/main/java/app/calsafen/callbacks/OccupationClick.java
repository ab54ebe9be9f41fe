package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

/**
 * Opens the option dialog titled with the occupation string, using option kind 1.
 */
public class OccupationClick implements View.OnClickListener {
    public final FuturePersonalProfileFragment fragment;

    public OccupationClick(FuturePersonalProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FuturePersonalProfileFragment.showOptionDialog(this.fragment, this.fragment.n().getResources().getString(R.string.title_occupation), 1);
    }
}
