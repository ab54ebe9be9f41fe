/*
 * Sets a bitmap onto the second upload button; as a Runnable it can be posted to the UI thread,
 * where view changes must run.
 */
package app.garsarex.listeners;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class SecondImageRunnable implements Runnable {
    public final Bitmap bitmap;
    public final UploadCredentialsFragment host;

    public SecondImageRunnable(UploadCredentialsFragment uploadCredentialsFragment, Bitmap bitmap) {
        this.host = uploadCredentialsFragment;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The third argument is false, as in EidUploadBitmapTask.
        StringHelpers.setScaledButtonBitmap(this.host.secondButton, this.bitmap, false);
    }
}
