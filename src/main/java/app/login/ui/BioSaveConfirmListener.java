/*
 * Confirm handler for the save-ID dialog: stores the signed-in account as the saved login ID, then
 * calls initBiometric, so the saved ID already names this account when the prompt opens.
 */
package app.login.ui;

import android.content.DialogInterface;

import app.cert.SessionManager;

public final class BioSaveConfirmListener implements DialogInterface.OnClickListener {

    public final LoginFragment switchListener;

    public final void onClick(DialogInterface dialog,int w) {
        LoginFragment fragment = this.switchListener;
        String account = SessionManager.getInstance().userAccount;
        fragment.appPrefs.setLoginId(account);
        fragment.initBiometric();
    }

    public BioSaveConfirmListener(LoginFragment switchListener) {
        super();

        this.switchListener = switchListener;
    }
}
