/*
 * Runnable that scales the given bitmap onto the fragment's positiveButton through
 * setScaledButtonBitmap with the flag false. BackImageSetter targets negativeButton instead.
 */
package app.electronic;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class FrontImageSetter implements Runnable {
    public final UploadIdentifyFragment fragment;
    public final Bitmap bitmap;
    public FrontImageSetter(UploadIdentifyFragment f, Bitmap bitmap) {
        fragment = f;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(fragment.positiveButton, bitmap, false);
    }
}
