/*
 * Click listener that makes assetOtherAmtEdit, assetOtherEdit and the textView47 label visible;
 * PersonalProfileShowClick sets the same three views back to GONE.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

public class PersonalProfileHideClick implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public PersonalProfileHideClick(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.assetOtherAmtEdit.setVisibility(View.VISIBLE);
        this.fragment.assetOtherEdit.setVisibility(View.VISIBLE);
        ((TextView) this.fragment.rootView.findViewById(R.id.textView47)).setVisibility(View.VISIBLE);
    }
}
