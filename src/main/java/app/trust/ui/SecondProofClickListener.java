/*
 * Opens the image options for the ibtnProfOfOwnership3 button, tags the upload as type 11, and
 * names the file from the user account plus _11.jpg, so account X gives X_11.jpg. Like the type 10
 * listener, it first requires proof3Uploaded and otherwise sends message 2001.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class SecondProofClickListener implements View.OnClickListener {
    public final UploadBankBookFragment fragment;

    public SecondProofClickListener(UploadBankBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.proof3Uploaded) {
            fragment.imgUploadType = 11;
            fragment.imageFileName = StringHelpers.buildTwoStrings(
                    new StringBuilder(), SessionManager.getInstance().userAccount, "_11.jpg");
            UploadBankBookFragment.showImageOptions(fragment, fragment.ibtnProfOfOwnership3);
        } else {
            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(
                    2001, 0, 0,
                    "請先上傳第一份財力證明文件"));
        }
    }
}
