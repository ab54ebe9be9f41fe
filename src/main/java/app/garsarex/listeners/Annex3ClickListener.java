/*
 * Handles a tap on the third annex control: it stores 3 in the fragment's retryCount, names the
 * photo with the account's OOID plus "_annex3.jpg", then opens the fragment's photo source dialog.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class Annex3ClickListener implements View.OnClickListener {

    public final UploadCredentialsFragment fragment;

    public Annex3ClickListener(UploadCredentialsFragment paramUploadCredentialsFragment) {
        this.fragment = paramUploadCredentialsFragment;
    }

    @Override
    public void onClick(View paramView) {
        // Only this number and the file suffix differ between the three annex listeners; both are
        // set before the dialog opens.
        this.fragment.retryCount = 3;
        this.fragment.photoFileName = (GarsaRexAccount.getInstance().getOOID() + "_annex3.jpg");
        UploadCredentialsFragment.showPhotoSourceDialog(this.fragment);
    }
}
