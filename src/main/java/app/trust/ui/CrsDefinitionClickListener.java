/*
 * Clicking the attached view calls owner.showAlert with the title and body string resources for
 * the CRS definition.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class CrsDefinitionClickListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public CrsDefinitionClickListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showAlert(R.string.crs_definition_title, R.string.crs_definition);
    }
}
