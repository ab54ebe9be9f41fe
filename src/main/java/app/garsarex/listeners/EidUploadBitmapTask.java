/*
 * Runnable that sets a bitmap, scaled by StringHelpers, onto the fragment's eID button; because it
 * changes a view, it has to run on the main thread.
 */
package app.garsarex.listeners;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class EidUploadBitmapTask implements Runnable {
    public final UploadCredentialsFragment fragment;
    public final Bitmap bitmap;

    public EidUploadBitmapTask(UploadCredentialsFragment uploadCredentialsFragment, Bitmap bitmap) {
        this.fragment = uploadCredentialsFragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(this.fragment.eidButton, this.bitmap, false);
    }
}
