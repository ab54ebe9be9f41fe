/*
 * Handles clicks for the fifth annex photo: it sets the upload fragment's retryCount to 5 and its
 * photo file name to the account OOID plus "_annex5.jpg", then opens the photo-source dialog, so
 * both fields are set before the dialog runs.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class AnnexFiveClickListener implements View.OnClickListener {

    public final UploadCredentialsFragment owner;

    public AnnexFiveClickListener(UploadCredentialsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.retryCount = 5;
        owner.photoFileName = GarsaRexAccount.getInstance().getOOID() + "_annex5.jpg";
        UploadCredentialsFragment.showPhotoSourceDialog(owner);
    }

}
