/*
 * Click handler for upload slot 7. It sets the slot type and file name on the owner and then opens
 * the image options for the ibtnProfOfRes1 button.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class ImageSlot7ClickListener implements View.OnClickListener {

    public final UploadBankBookFragment owner;

    public ImageSlot7ClickListener(UploadBankBookFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.imgUploadType = 7;
        owner.imageFileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_7.jpg");
        // For this button, the upload choice in PhotoPickDialogListener closes the dialog without
        // uploading.
        UploadBankBookFragment.showImageOptions(owner, owner.ibtnProfOfRes1);
    }
}
