package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

/**
 * Any selection triggers onSelectionChanged on the activity, as in GarsaRexSpinnerListener.
 * Clearing the selection is ignored.
 */
public class GarsaRexSelectionListener implements AdapterView.OnItemSelectedListener {
    public final GarsaRexActivity activity;

    public GarsaRexSelectionListener(GarsaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        GarsaRexActivity.updateStartButton(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
