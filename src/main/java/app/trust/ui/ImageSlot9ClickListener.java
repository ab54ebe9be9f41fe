/*
 * Click handler for upload slot 9. It opens the image options for ibtnProfOfOwnership1, but only
 * after the owner records proof3Uploaded.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class ImageSlot9ClickListener implements View.OnClickListener {

    public final UploadBankBookFragment owner;

    public ImageSlot9ClickListener(UploadBankBookFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Uses the same gate as slot 8. Until proof3Uploaded is set, the click only posts the
        // what-2001 message asking for the first financial proof document.
        if (owner.proof3Uploaded) {
            owner.imgUploadType = 9;
            owner.imageFileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_9.jpg");
            UploadBankBookFragment.showImageOptions(owner, owner.ibtnProfOfOwnership1);
        } else {
            owner.mHandler.sendMessage(owner.mHandler.obtainMessage(2001, 0, 0, "請先上傳第一份財力證明文件"));
        }
    }
}
