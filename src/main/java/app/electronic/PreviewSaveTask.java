/*
 * A Runnable that sets a given bitmap, scaled, on the owner fragment's eidButton, so it can be
 * posted to the UI thread, where view changes must happen.
 */
package app.electronic;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class PreviewSaveTask implements Runnable {

    public final UploadIdentifyFragment owner;
    public final Bitmap bitmap;

    public PreviewSaveTask(UploadIdentifyFragment owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        StringHelpers.setScaledButtonBitmap(owner.eidButton, bitmap, false);
    }
}
