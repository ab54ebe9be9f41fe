package app.trust.ui;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

/* ------------------------------------------------------------------
 * BitmapUpdateTask.java
 * Runnable that replaces the bitmap on the eid button via the
 * StringHelpers scaled-button helper.
 * ------------------------------------------------------------------ */
public class BitmapUpdateTask implements Runnable {
    /**
     * Both references are fixed at construction, so run() shows the bitmap captured when the task
     * was created, not a later one.
     */
    public final CertUploadFragment holder;
    public final Bitmap bitmap;

    public BitmapUpdateTask(CertUploadFragment holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(holder.btnEid, bitmap, false);
    }
}
