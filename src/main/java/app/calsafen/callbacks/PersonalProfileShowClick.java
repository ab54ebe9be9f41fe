/*
 * Click listener that sets assetOtherAmtEdit, assetOtherEdit and the textView47 label to GONE, so
 * they take no layout space; PersonalProfileHideClick makes them visible again.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class PersonalProfileShowClick implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public PersonalProfileShowClick(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.assetOtherAmtEdit.setVisibility(View.GONE);
        this.fragment.assetOtherEdit.setVisibility(View.GONE);
        ((TextView) this.fragment.rootView.findViewById(R.id.textView47)).setVisibility(View.GONE);
    }
}
