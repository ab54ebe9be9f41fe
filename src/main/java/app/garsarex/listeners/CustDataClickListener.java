/*
 * On click, uses StringHelpers.appendAccountId to build a string from the GarsaRexAccount
 * singleton with ":CustData" appended, and asks TwidWebHelper to PKCS#7-sign it. The result goes
 * to a SignatureResultHandler bound to the same fragment. Before signing, the helper for the
 * fragment's activity is stored as the fragment's apiHelper.
 */
package app.garsarex.listeners;

import android.view.View;

import app.cert.TwidWebHelper;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class CustDataClickListener implements View.OnClickListener {
    public final AccountFormFragment fragment;

    public CustDataClickListener(AccountFormFragment accountFormFragment) {
        this.fragment = accountFormFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        GarsaRexAccount garsaRexAccountInstance = GarsaRexAccount.getInstance();
        AccountFormFragment accountFormFragment = this.fragment;
        String strAppendAccountId = StringHelpers.appendAccountId(garsaRexAccountInstance, new StringBuilder(), ":CustData");
        accountFormFragment.apiHelper = TwidWebHelper.getInstance(accountFormFragment.getActivity());
        accountFormFragment.apiHelper.signPkcs7(strAppendAccountId, new SignatureResultHandler(accountFormFragment));
    }
}
