/*
 * Starts certificate setup for the signed-in user through CertCenter, with results reported to the
 * owner's messageHandler.
 */
package app.trust.ui;

import android.view.View;

import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;

public class SaveAndUploadClickListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public SaveAndUploadClickListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // When certCheckBox is checked, the stored certificate keyed by the SHA-256 hex of the
        // user account is cleaned first, so init runs only after that removal.
        if (owner.certCheckBox.isChecked()) {
            CertCenter.getInstance().cleanCertificate(CommonUtils.sha256Hex(SessionManager.getInstance().userAccount));
        }

        CertCenter.getInstance().init(SessionManager.getInstance().userAccount, owner.getActivity(), owner.messageHandler);
    }
}
