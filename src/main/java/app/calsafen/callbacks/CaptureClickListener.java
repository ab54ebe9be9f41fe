/*
 * Sets the owning upload fragment to upload type 5, names the photo after the session account plus
 * "_5.jpg" (account "A1" gives "A1_5.jpg"), then opens its image-source chooser.
 */
package app.calsafen.callbacks;

import android.view.View;

import app.cert.SessionManager;

public class CaptureClickListener implements View.OnClickListener {
    public final FutureUploadBankBooksFragment owner;

    public CaptureClickListener(FutureUploadBankBooksFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.uploadType = 5;
        StringBuilder builder = new StringBuilder();
        owner.photoFileName = builder.append(SessionManager.getInstance().userAccount)
                .append("_5.jpg").toString();

        FutureUploadBankBooksFragment.showImageSourceDialog(owner);
    }
}
