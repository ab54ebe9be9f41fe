/*
 * Runnable that puts a given bitmap on the fragment's positive button through
 * StringHelpers.setScaledButtonBitmap, with false as the flag, each time it runs.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class ShowBitmapRunnable implements Runnable {

    public final UploadCredentialsFragment fragment;
    public final Bitmap bitmap;

    public ShowBitmapRunnable(UploadCredentialsFragment sourceActivity, Bitmap bitmap) {
        fragment = sourceActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(fragment.positiveButton, bitmap, false);
    }

}
