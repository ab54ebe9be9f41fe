/*
 * Turns biometric login off for one account when the dialog's button is pressed. It clears that
 * account's stored bio-login flags, marks the fragment inactive, deletes the key and closes the
 * dialog.
 */
package app.login.ui;

import android.content.DialogInterface;

import app.util.CommonUtils;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final HomeFragment fragment;
    public final String account;

    public ConfirmDialogListener(HomeFragment fragment, String account) {

        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.appConfig.setBioLogin(false);
        fragment.appConfig.removeBioLoginId(account);
        fragment.appConfig.setBioHint(account, false);
        // 清除舊的 key
        fragment.bioLoginActive = false;

        CommonUtils.deleteKey();

        dialog.dismiss();
    }


}
