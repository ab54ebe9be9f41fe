/*
 * Runnable that, when run, sets the stored bitmap on the fragment's eidButton through
 * StringHelpers.setScaledButtonBitmap with the flag false.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapSaver implements Runnable {
    private final UploadCredentialsFragment fragment;
    private final Bitmap bitmap;

    public BitmapSaver(UploadCredentialsFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(fragment.eidButton, bitmap, false);
    }
}
