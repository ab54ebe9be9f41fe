/*
 * Refreshes the activity's start button through updateStartButton on any spinner selection;
 * clearing the selection does nothing.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

public class GarsaRexSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final GarsaRexActivity activity;

    public GarsaRexSpinnerListener(GarsaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position and id are ignored, so every item triggers the same refresh.
        GarsaRexActivity.updateStartButton(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
