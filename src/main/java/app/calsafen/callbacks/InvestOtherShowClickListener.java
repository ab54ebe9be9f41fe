/*
 * Shows the "other investment" description and year inputs together with their labels, the reverse
 * of InvestOtherHideClickListener. The edit fields come from fragment fields, and the two labels
 * are found by ID in fragment.rootView each time it is clicked.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class InvestOtherShowClickListener implements View.OnClickListener {

    public final CalsaFenFragment fragment;

    public InvestOtherShowClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.investOtherDescEdit.setVisibility(View.VISIBLE);
        TextView investOtherText = (TextView) fragment.rootView.findViewById(R.id.fopen_investment_text_investOther_desc);
        investOtherText.setVisibility(View.VISIBLE);
        fragment.investOtherYearEdit.setVisibility(View.VISIBLE);
        investOtherText = (TextView) fragment.rootView.findViewById(R.id.fopen_investment_text_investOther_year);
        investOtherText.setVisibility(View.VISIBLE);
    }
}
