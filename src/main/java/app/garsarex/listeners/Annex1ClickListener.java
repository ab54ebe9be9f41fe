/*
 * Handles a tap on the first annex control: it stores 1 in the fragment's retryCount, names the
 * photo with the account's OOID plus "_annex1.jpg", then opens the fragment's photo source dialog.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class Annex1ClickListener implements View.OnClickListener {

    public final UploadCredentialsFragment fragment;

    public Annex1ClickListener(UploadCredentialsFragment paramUploadCredentialsFragment) {
        this.fragment = paramUploadCredentialsFragment;
    }

    @Override
    public void onClick(View paramView) {
        // Both fields are written before the dialog opens, and the name is rebuilt from the
        // current OOID on each tap.
        this.fragment.retryCount = 1;
        this.fragment.photoFileName = (GarsaRexAccount.getInstance().getOOID() + "_annex1.jpg");
        UploadCredentialsFragment.showPhotoSourceDialog(this.fragment);
    }
}
