/*
 * Click listener that opens the fragment's option dialog, titled with the occupation string
 * resource and passing 1 as the third argument.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class OccupationClick implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public OccupationClick(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CalsaFenFragment.showOptionDialog(this.fragment, this.fragment.getContext().getResources().getString(R.string.title_occupation), 1);
    }
}
