package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class FirstProofClickListener implements View.OnClickListener {
    public final BankAccountFragment fragment;

    public FirstProofClickListener(BankAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only allowed once proof3Uploaded is set; otherwise the user is asked to upload the first
        // proof document.
        if (fragment.proof3Uploaded) {
            fragment.currentImageType = 10;
            fragment.imageFileName = StringHelpers.buildTwoStrings(
                    new StringBuilder(), SessionManager.getInstance().userAccount, "_10.jpg");
            BankAccountFragment.showImageOptions(fragment, fragment.proofButton4);
        } else {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0,
                    "請先上傳第一份財力證明文件"));
        }
    }
}
