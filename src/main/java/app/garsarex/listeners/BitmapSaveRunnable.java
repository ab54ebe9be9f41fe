/*
 * Runnable that, when run, puts the given bitmap onto UploadCredentialsFragment's positiveButton
 * through StringHelpers.setScaledButtonBitmap, with false as its last argument.
 */
package app.garsarex.listeners;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapSaveRunnable implements Runnable {
    public final Bitmap bitmap;
    public final UploadCredentialsFragment host;

    public BitmapSaveRunnable(UploadCredentialsFragment uploadCredentialsFragment, Bitmap bitmap) {
        this.host = uploadCredentialsFragment;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public void run() {
        StringHelpers.setScaledButtonBitmap(this.host.positiveButton, this.bitmap, false);
    }
}
