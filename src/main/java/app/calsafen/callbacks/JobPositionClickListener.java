/*
 * Click listener that opens CalsaFenFragment's option dialog under the job position title with
 * option type 2; NationalityClickListener uses the same dialog with type 0.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class JobPositionClickListener implements View.OnClickListener {
        public JobPositionClickListener(CalsaFenFragment i){
            investFragment = i;
        }

        @Override
        public void onClick(View v) {
            CalsaFenFragment.showOptionDialog(investFragment,
                    investFragment.getContext().getResources().getString(R.string.title_job_position), 2);
        }

        public final CalsaFenFragment investFragment;
    }
