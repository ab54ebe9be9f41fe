/*
 * Selects photo slot 3 on the certificate upload screen. It sets imageType to 3 and fileName to
 * the user account plus "_3.jpg", such as "A123_3.jpg". Both are set before showImageSourceDialog
 * is called.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class PhotoSlot3ClickListener implements View.OnClickListener {
    public final CertUploadFragment certUploadFragment;

    public PhotoSlot3ClickListener(CertUploadFragment certUploadFragment) {
        this.certUploadFragment = certUploadFragment;
    }

    public void onClick(View view) {
        certUploadFragment.imageType = 3;
        certUploadFragment.fileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_3.jpg");
        CertUploadFragment.showImageSourceDialog(certUploadFragment);
    }
}
