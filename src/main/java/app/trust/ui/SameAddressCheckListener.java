/*
 * When the same-address box becomes checked, copies the residence address and zip code into the
 * communication address and zip fields.
 */
package app.trust.ui;

import android.widget.CompoundButton;

public class SameAddressCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final TrustProfileFragment owner;

    public SameAddressCheckListener(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing: the copied text stays in place and the earlier values are not
        // restored.
        if (isChecked) {
            owner.communicationAddressEdit.setText(owner.residenceAddressEdit.getText().toString());
            owner.communicationZipEdit.setText(owner.residenceZipEdit.getText().toString());
        }
    }
}
