/*
 * Runnable that puts a given bitmap on the fragment's negative button through
 * StringHelpers.setScaledButtonBitmap with false as the flag; it differs from ShowBitmapRunnable
 * only in the button it targets.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class ShowBitmapRunnableTwo implements Runnable {

    public final UploadCredentialsFragment fragment;
    public final Bitmap bitmap;

    public ShowBitmapRunnableTwo(UploadCredentialsFragment sourceActivity, Bitmap bitmap) {
        fragment = sourceActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(fragment.negativeButton, bitmap, false);
    }

}
