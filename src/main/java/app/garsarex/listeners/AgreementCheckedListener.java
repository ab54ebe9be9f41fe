/*
 * Moves the agreement page to its second tab once all three agreement checkboxes are ticked.
 */
package app.garsarex.listeners;

import android.widget.CompoundButton;

public class AgreementCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AgreementSignFragment agreementPage;

    public AgreementCheckedListener(AgreementSignFragment agreementPage) { this.agreementPage = agreementPage; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All three boxes are read fresh on every change, so the switch fires only on the change
        // that completes the set, and unticking a box never moves the page back.
        if(agreementPage.agreeCheck1.isChecked() && agreementPage.agreeCheck2.isChecked() && agreementPage.agreeCheck3.isChecked()) {
            AgreementSignFragment.selectTab(agreementPage, 1);
        }
    }
}
