/*
 * On click, records upload function 3 and an image file name built from the session's user account
 * on the fragment, then opens the photo-source dialog.
 */
package app.calsafen.callbacks;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class CertificateUploadClickListener implements View.OnClickListener {
    public final UploadCredentialsFragment fragment;

    public CertificateUploadClickListener(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UploadCredentialsFragment uploadCredentialsFragment = this.fragment;
        // 3 matches the "_3" suffix of the file name set next.
        uploadCredentialsFragment.uploadFunction = 3;
        // File name of the picture: "<account>_3.jpg"
        uploadCredentialsFragment.fileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_3.jpg");
        // Runs last, so both fields are already set when the dialog opens.
        UploadCredentialsFragment.showPhotoSourceDialog(this.fragment);
    }
}
