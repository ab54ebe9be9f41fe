/*
 * Shows the real-estate asset input and its label, the reverse of Section41HideClickListener. The
 * edit field is a fragment field, and the label is found by ID in fragment.rootView on each click.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class Section41ShowClickListener implements View.OnClickListener {

    public final CalsaFenFragment fragment;

    public Section41ShowClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.assetRealtyEdit.setVisibility(View.VISIBLE);
        TextView lblRealty = (TextView) fragment.rootView.findViewById(R.id.textView41);
        lblRealty.setVisibility(View.VISIBLE);
    }
}
