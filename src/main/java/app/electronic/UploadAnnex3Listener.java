/*
 * Sets retryCount to 3 and the image file name to the OOID plus "_annex3.jpg" before opening the
 * photo chooser, so both fields are already set when the chooser starts.
 */
package app.electronic;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

//附件三
public class UploadAnnex3Listener implements View.OnClickListener {

    public final UploadIdentifyFragment owner;

    public UploadAnnex3Listener(UploadIdentifyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.retryCount = 3;
        owner.imageFileName = GarsaRexAccount.getInstance().getOOID() + "_annex3.jpg";

        UploadIdentifyFragment.showPhotoChooser(owner);
    }
}
