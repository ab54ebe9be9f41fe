/*
 * Click listener that opens CalsaFenFragment's option dialog titled with the nationality string,
 * passing option type 0; the fragment must be attached for getContext() to return a context.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class NationalityClickListener implements View.OnClickListener {
        public NationalityClickListener(CalsaFenFragment f){
            investFragment = f;
        }

        @Override
        public void onClick(View v) {
            CalsaFenFragment.showOptionDialog(investFragment, investFragment.getContext().getResources().getString(R.string.title_nationality), 0);
        }

        public final CalsaFenFragment investFragment;
    }
