/*
 * Click listener that hides the futures investment field and its label in the CalsaFenFragment;
 * ShowInvestFutureListener shows the same two views, so both must use the same ids.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class HideInvestFutureListener  implements View.OnClickListener {
        public HideInvestFutureListener(CalsaFenFragment i){
            investFragment = i;
        }

        @Override
        public void onClick(View v) {
            investFragment.investFutureEdit.setVisibility(View.GONE);
            ((TextView)investFragment.rootView.findViewById(R.id.fopen_investment_txt_investFuture)).setVisibility(View.GONE);
        }

        public final CalsaFenFragment investFragment;
    }
