/*
 * Click handler that sets the owning upload fragment to image type 1, names the file after the
 * signed-in account plus "_1.jpg", then opens the image source dialog.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class CaptureClickListener implements View.OnClickListener {

    public final CertUploadFragment owner;

    public CaptureClickListener(CertUploadFragment ownerFragment) {
        this.owner = ownerFragment;
    }

    @Override
    public void onClick(View v) {
        this.owner.imageType = 1;
        this.owner.fileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_1.jpg");
        CertUploadFragment.showImageSourceDialog(owner);
    }
}
