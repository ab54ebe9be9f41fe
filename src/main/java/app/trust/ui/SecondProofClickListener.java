package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

/**
 * Same flow as FirstProofClickListener, but for image type 11 and proofButton5.
 */
public class SecondProofClickListener implements View.OnClickListener {
    public final BankAccountFragment fragment;

    public SecondProofClickListener(BankAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.proof3Uploaded) {
            fragment.currentImageType = 11;
            fragment.imageFileName = StringHelpers.buildTwoStrings(
                    new StringBuilder(), SessionManager.getInstance().userAccount, "_11.jpg");
            BankAccountFragment.showImageOptions(fragment, fragment.proofButton5);
        } else {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0,
                    "請先上傳第一份財力證明文件"));
        }
    }
}
