/*
 * Confirm handler for the changed-biometric-key dialog: turns biometric login off, removes the
 * current account's stored entry, deletes the key and dismisses the dialog. The constructor
 * ignores its fragment argument.
 */
package app.login.ui;

import android.content.DialogInterface;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.util.CommonUtils;

public class BioChangedDialogListener implements DialogInterface.OnClickListener {

    public BioChangedDialogListener(LoginFragment activity) {

    }
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.getInstance().setBioLogin(false);
        AppConfig.getInstance().removeBioLoginId(SessionManager.getInstance().userAccount);
        CommonUtils.deleteKey();

        dialog.dismiss();
    }
}
