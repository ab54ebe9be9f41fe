/*
 * Handles the agreement sign button by checking five agreement boxes. If any is unchecked, it
 * sends message 2001 with a prompt and switches tab; otherwise it calls stateManager.signPkcs7,
 * which reports to ClientResult.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import app.strings.StringHelpers;

public class AgreementClickListener implements View.OnClickListener {
    public final AgreementSignFragment owner;

    public AgreementClickListener(AgreementSignFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.agreeCheck1.isChecked() && owner.agreeCheck2.isChecked() &&
                owner.agreeCheck3.isChecked()) {
            // Boxes 1 to 3 checked but 4 or 5 unchecked leads to tab 1; any of boxes 1 to 3
            // unchecked leads to tab 0 below.
            if (!owner.agreeCheck4.isChecked() || !owner.agreeCheck5.isChecked()) {
                owner.handler.sendMessage(owner.handler.obtainMessage(2001,
                        0, 0, "請先勾選同意事項，再進行同意書簽署"));
                AgreementSignFragment.selectTab(owner, 1);
                // Returning here keeps the signature from starting.
                return;
            }
            GarsaRexAccount account = GarsaRexAccount.getInstance();
            final String params = StringHelpers.appendAccountId(account,
                    new StringBuilder(), ":Agreement");
            owner.stateManager.signPkcs7(params, new ClientResult(owner));
        } else {
            owner.handler.sendMessage(owner.handler.obtainMessage(2001,
                    0, 0, "請先勾選同意事項，再進行同意書簽署"));
            AgreementSignFragment.selectTab(owner, 0);
        }
    }

}
