/*
 * On click, requests the ledger document for the current account through
 * HandVisitFragment.requestData.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class LedgerClickListener implements View.OnClickListener {
    public final HandVisitFragment fragment;

    public LedgerClickListener(HandVisitFragment handVisitFragment) {
        this.fragment = handVisitFragment;
    }

    @Override
    public void onClick(View v) {
        GarsaRexAccount account = GarsaRexAccount.getInstance();
        // The key joins the account ID, "PDF" and a fixed tag with colons, giving
        // ID:PDF:Do_Androids_Dream_of_Electric_Sheep; PdfOpenClickListener sends the same key with
        // "OpenAccount".
        HandVisitFragment.requestData(this.fragment, account.getOOID() + ":" + "PDF" + ":" + "Do_Androids_Dream_of_Electric_Sheep", "Ledger");
    }
}
