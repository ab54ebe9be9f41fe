/*
 * Click handler that shows the stock-investment input on a CalsaFenFragment by making both its
 * edit field and its label visible. Nothing in this class hides them again.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class InvestStockClickListener implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public InvestStockClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.investStockEdit.setVisibility(View.VISIBLE);
        ((TextView) this.fragment.rootView.findViewById(R.id.fopen_investment_text_investStock)).setVisibility(View.VISIBLE);
    }
}
