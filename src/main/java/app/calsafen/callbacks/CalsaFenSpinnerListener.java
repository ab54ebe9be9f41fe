/*
 * Spinner listener that forwards every item selection to the activity's handler as message 9001
 * with int 2, whichever item was picked. A cleared selection does nothing.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.AdapterView;

import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class CalsaFenSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final CalsaFenActivity activity;

    public CalsaFenSpinnerListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        StringHelpers.sendIntMessage(2, activity.handler, 9001);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
