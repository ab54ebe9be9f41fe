/*
 * Click handler for upload slot 5. It sets the slot type and file name on the owner and then opens
 * the image options for the foreign bank book button.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class ImageSlot5ClickListener implements View.OnClickListener {

    public final UploadBankBookFragment owner;

    public ImageSlot5ClickListener(UploadBankBookFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Both values must be set before showImageOptions, because the upload step in
        // PhotoPickDialogListener reads them from the owner.
        owner.imgUploadType = 5;
        owner.imageFileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_5.jpg");
        UploadBankBookFragment.showImageOptions(owner, owner.ibtnBankbookForeign);
    }
}
