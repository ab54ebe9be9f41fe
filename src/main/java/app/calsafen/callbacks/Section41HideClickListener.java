/*
 * Hides the real-estate asset input and its label, undoing Section41ShowClickListener. The label
 * is looked up by ID in fragment.rootView on every click.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class Section41HideClickListener implements View.OnClickListener {

    public final CalsaFenFragment fragment;

    public Section41HideClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.assetRealtyEdit.setVisibility(View.GONE);
        TextView lblRealty = (TextView) fragment.rootView.findViewById(R.id.textView41);
        lblRealty.setVisibility(View.GONE);
    }
}
