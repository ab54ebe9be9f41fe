/*
 * Shows a bitmap on CertUploadFragment's btnNegative, scaled by setScaledButtonBitmap. Since it
 * changes a view, it must run on that view's thread.
 */
package app.trust.ui;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class SetWebImageRunnable implements Runnable {

    public final CertUploadFragment fragment;
    public final Bitmap bitmap;

    public SetWebImageRunnable(CertUploadFragment cuf, Bitmap b)   {
        fragment = cuf;
        bitmap = b;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(
            fragment.btnNegative,
            bitmap,
            false);
    }
}
