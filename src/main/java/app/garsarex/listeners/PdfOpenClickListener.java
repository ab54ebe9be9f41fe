/*
 * On click, requests the account-opening document for the current account through
 * HandVisitFragment.requestData.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class PdfOpenClickListener implements View.OnClickListener {
    public final HandVisitFragment fragment;

    public PdfOpenClickListener(HandVisitFragment handVisitFragment) {
        this.fragment = handVisitFragment;
    }

    @Override
    public void onClick(View v) {
        GarsaRexAccount account = GarsaRexAccount.getInstance();
        // Same ID:PDF:tag key as LedgerClickListener; only the second argument, "OpenAccount",
        // differs.
        HandVisitFragment.requestData(this.fragment, account.getOOID() + ":" + "PDF" + ":" + "Do_Androids_Dream_of_Electric_Sheep", "OpenAccount");
    }
}
