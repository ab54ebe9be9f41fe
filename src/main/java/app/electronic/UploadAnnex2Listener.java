/*
 * Sets retryCount to 2 and the image file name to the OOID plus "_annex2.jpg" before opening the
 * photo chooser, so both fields are already set when the chooser starts.
 */
package app.electronic;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

//附件二
public class UploadAnnex2Listener implements View.OnClickListener {

    public final UploadIdentifyFragment owner;

    public UploadAnnex2Listener(UploadIdentifyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.retryCount = 2;
        owner.imageFileName = GarsaRexAccount.getInstance().getOOID() + "_annex2.jpg";

        UploadIdentifyFragment.showPhotoChooser(owner);
    }
}
