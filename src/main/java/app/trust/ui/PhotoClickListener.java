/*
 * On a tap, sets the fragment's upload type to 4, names the image file after the session's user
 * account, then opens the image options for the Taiwan bank book button.
 */
package app.trust.ui;

import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

public class PhotoClickListener implements View.OnClickListener {
    private final UploadBankBookFragment fragment;

    public PhotoClickListener(UploadBankBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.imgUploadType = 4;
        // For account A123 the name is A123_4.jpg, its 4 matching imgUploadType.
        fragment.imageFileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_4.jpg");
        UploadBankBookFragment.showImageOptions(fragment, fragment.ibtnBankbookTaiwan);
    }
}
