/*
 * Click handler for the first annex photo: sets the fragment's retryCount to 1 and its
 * imageFileName to the account's getOOID() value plus "_annex1.jpg", then opens the photo chooser.
 */
package app.electronic;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class Annex1ClickListener implements View.OnClickListener {
    public Annex1ClickListener(UploadIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.retryCount = 1;

        fragment.imageFileName = GarsaRexAccount.getInstance().getOOID() + "_annex1.jpg";

        UploadIdentifyFragment.showPhotoChooser(fragment);
    }

    public final UploadIdentifyFragment fragment;
}
