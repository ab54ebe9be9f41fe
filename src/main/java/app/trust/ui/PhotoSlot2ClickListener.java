/*
 * Selects photo slot 2 on the certificate upload screen. It sets imageType to 2 and fileName to
 * the user account plus "_2.jpg", such as "A123_2.jpg". Both are set before showImageSourceDialog
 * is called.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class PhotoSlot2ClickListener implements View.OnClickListener {
    public final CertUploadFragment certUploadFragment;

    public PhotoSlot2ClickListener(CertUploadFragment certUploadFragment) {
        this.certUploadFragment = certUploadFragment;
    }

    public void onClick(View view) {
        certUploadFragment.imageType = 2;
        certUploadFragment.fileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_2.jpg");
        CertUploadFragment.showImageSourceDialog(certUploadFragment);
    }
}
