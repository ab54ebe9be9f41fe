/*
 * When the CRS info text is tapped, opens a dialog with the CRS definition title and text through
 * the fragment's showMessageDialog.
 */
package app.edda.agreement;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class CrsDefinitionClickListener implements android.view.View.OnClickListener{
    public final EddaIdentifyFragment fragment;

    public CrsDefinitionClickListener(EddaIdentifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showMessageDialog(R.string.crs_definition_title,R.string.crs_definition);
    }
}
