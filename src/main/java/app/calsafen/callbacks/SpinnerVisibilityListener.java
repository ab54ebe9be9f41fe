/*
 * Spinner selection listener that shows the fragment's investSourceOtherEdit only when position 3
 * is selected, which is the fourth entry since positions start at 0. Any other position hides the
 * field with GONE. The change is posted to the edit view's queue, and onNothingSelected leaves the
 * visibility as it was.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {

    public final CalsaFenFragment spinner;

    public SpinnerVisibilityListener(CalsaFenFragment fragment) {
        spinner = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        spinner.investSourceOtherEdit.post(new Runnable() {
            @Override
            public void run() {
                if (position == 3) {
                    spinner.investSourceOtherEdit.setVisibility(View.VISIBLE);
                } else {
                    spinner.investSourceOtherEdit.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
