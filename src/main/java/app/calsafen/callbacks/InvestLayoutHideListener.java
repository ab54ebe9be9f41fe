/*
 * On click, hides the investment layout in the fragment's root view with GONE, so it also gives up
 * its space; InvestLayoutShowListener shows the same view again.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.LinearLayout;

import com.velrilio.capitalmobiwizard.R;

public class InvestLayoutHideListener implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public InvestLayoutHideListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // If no view has this id, findViewById returns null and the next line throws.
        View normalLayout = ((LinearLayout) this.fragment.rootView.findViewById(R.id.fopen_investment_linearLayout_invest));
        normalLayout.setVisibility(View.GONE);
    }
}
