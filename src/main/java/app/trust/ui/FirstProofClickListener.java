/*
 * Opens the image options for the ibtnProfOfOwnership2 button, tags the upload as type 10, and
 * names the file from the user account plus _10.jpg, so account X gives X_10.jpg. Until
 * proof3Uploaded is true, it only sends message 2001 asking for the first financial proof.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class FirstProofClickListener implements View.OnClickListener {
    public final UploadBankBookFragment fragment;

    public FirstProofClickListener(UploadBankBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.proof3Uploaded) {
            fragment.imgUploadType = 10;
            fragment.imageFileName = StringHelpers.buildTwoStrings(
                    new StringBuilder(), SessionManager.getInstance().userAccount, "_10.jpg");
            UploadBankBookFragment.showImageOptions(fragment, fragment.ibtnProfOfOwnership2);
        } else {
            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(
                    2001, 0, 0,
                    "請先上傳第一份財力證明文件"));
        }
    }
}
