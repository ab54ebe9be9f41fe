/*
 * Keeps userData.marrystatus in step with the marriage status spinner: on each selection it looks
 * up the spinner's current position in marryStatusValues and stores that value unless it is null.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class MarriageStatusSelectListener implements AdapterView.OnItemSelectedListener {

    public final AccountFormFragment fragment;

    public MarriageStatusSelectListener(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }


    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt,
                               long paramLong) {
        // Reads the spinner's own position rather than paramInt, so marryStatusValues needs an
        // entry for every spinner row.
        final String str = this.fragment.marryStatusValues.get(this.fragment.marryStatusSpinner.getSelectedItemPosition());
        if (str != null) {
            this.fragment.userData.marrystatus = str;
        }
    }

    /**
     * Nothing selected keeps the last stored status.
     */
    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
