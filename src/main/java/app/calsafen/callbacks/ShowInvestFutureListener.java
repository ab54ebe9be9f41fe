/*
 * Click listener that shows the futures investment field and its label again, undoing
 * HideInvestFutureListener; the label is looked up by id in rootView on each click.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class ShowInvestFutureListener  implements View.OnClickListener {
        public ShowInvestFutureListener(CalsaFenFragment i){
            investFragment = i;
        }

        @Override
        public void onClick(View v) {
            investFragment.investFutureEdit.setVisibility(View.VISIBLE);
            ((TextView)investFragment.rootView.findViewById(R.id.fopen_investment_txt_investFuture)).setVisibility(View.VISIBLE);

        }

        public final CalsaFenFragment investFragment;
    }
