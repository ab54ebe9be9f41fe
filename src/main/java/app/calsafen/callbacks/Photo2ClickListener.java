/*
 * Starts photo 2 of the credential upload. It sets uploadFunction to 2 and fileName to the
 * session's userAccount plus "_2.jpg" (for example "u01_2.jpg"), then opens the photo source
 * dialog with both fields already set.
 */
package app.calsafen.callbacks;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class Photo2ClickListener implements View.OnClickListener {
    public final UploadCredentialsFragment owner;

    public Photo2ClickListener(UploadCredentialsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.uploadFunction = 2;
        owner.fileName = StringHelpers.buildTwoStrings(new StringBuilder(),
                                                       SessionManager.getInstance().userAccount, "_2.jpg");
        UploadCredentialsFragment.showPhotoSourceDialog(owner);
    }
}
