package app.calsafen.callbacks;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

/**
 * View.OnClickListener for bank passbook photo slot 4 — sets uploadType and file name, then shows the image source dialog.
 */
public class PhotoSlotClickListener implements View.OnClickListener {

    private final FutureUploadBankBooksFragment owner;

    public PhotoSlotClickListener(FutureUploadBankBooksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The slot 4 state is set before the image source dialog opens. The file name is the
        // account followed by "_4.jpg", so account "A1" gives "A1_4.jpg".
        owner.uploadType = 4;
        owner.photoFileName = StringHelpers.buildTwoStrings(
                new StringBuilder(), SessionManager.getInstance().userAccount, "_4.jpg");
        FutureUploadBankBooksFragment.showImageSourceDialog(owner);
    }
}
