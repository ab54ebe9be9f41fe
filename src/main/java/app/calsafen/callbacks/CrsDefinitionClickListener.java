/*
 * Click handler that opens the activity's message dialog with the CRS definition title and text
 * string resources; it keeps no state beyond the activity it was built with.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class CrsDefinitionClickListener implements View.OnClickListener {

    public final CalsaFenActivity activity;

    public CrsDefinitionClickListener(CalsaFenActivity sourceActivity) {
        activity = sourceActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showMessageDialog(R.string.crs_definition_title, R.string.crs_definition);
    }

}
