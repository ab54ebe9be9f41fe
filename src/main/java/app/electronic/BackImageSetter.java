/*
 * Runnable that scales the given bitmap onto the fragment's negativeButton through
 * setScaledButtonBitmap with the flag false. FrontImageSetter does the same for positiveButton.
 */
package app.electronic;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BackImageSetter implements Runnable {
    public final UploadIdentifyFragment fragment;
    public final Bitmap bitmap;
    public BackImageSetter(UploadIdentifyFragment f, Bitmap bitmap) {
        fragment = f;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(fragment.negativeButton, bitmap, false);
    }
}
