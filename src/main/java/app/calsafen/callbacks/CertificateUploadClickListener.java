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
        uploadCredentialsFragment.captureType = 3;
        // File name of the picture: "<account>_3.jpg"
        uploadCredentialsFragment.captureFileName = StringHelpers.appendToString(new StringBuilder(), SessionManager.getInstance().userAccount, "_3.jpg");
        UploadCredentialsFragment.startPhotoCapture(this.fragment);
    }
}
