/*
 * Click handler that asks GarsaRexIdentifyFragment to show an alert built from the CRS definition
 * title and body string resources; it ignores the clicked view and keeps no state.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class CrsDefinitionClickListener implements View.OnClickListener {

    public final GarsaRexIdentifyFragment fragment;

    public CrsDefinitionClickListener(GarsaRexIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAlert(R.string.crs_definition_title, R.string.crs_definition);
    }
}
