/*
 * Starts photo 1 of the credential upload. It sets uploadFunction to 1 and fileName to the
 * session's userAccount plus "_1.jpg" (for example "u01_1.jpg"), then opens the photo source
 * dialog with both fields already set.
 */
package app.calsafen.callbacks;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class Photo1ClickListener implements View.OnClickListener {
    public final UploadCredentialsFragment owner;

    public Photo1ClickListener(UploadCredentialsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.uploadFunction = 1;
        owner.fileName = StringHelpers.buildTwoStrings(new StringBuilder(),
                                                       SessionManager.getInstance().userAccount, "_1.jpg");
        UploadCredentialsFragment.showPhotoSourceDialog(owner);
    }
}
