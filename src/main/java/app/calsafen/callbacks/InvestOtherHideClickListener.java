/*
 * Hides the "other investment" description and year inputs together with their labels, undoing
 * InvestOtherShowClickListener. The edit fields are held as fragment fields, while the two labels
 * are looked up by ID in fragment.rootView on each click.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class InvestOtherHideClickListener implements View.OnClickListener {

    public final CalsaFenFragment fragment;

    public InvestOtherHideClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.investOtherDescEdit.setVisibility(View.GONE);
        TextView investOtherText = (TextView) fragment.rootView.findViewById(R.id.fopen_investment_text_investOther_desc);
        investOtherText.setVisibility(View.GONE);
        fragment.investOtherYearEdit.setVisibility(View.GONE);
        investOtherText = (TextView) fragment.rootView.findViewById(R.id.fopen_investment_text_investOther_year);
        investOtherText.setVisibility(View.GONE);
    }
}
