/*
 * Runnable that, when run, draws the stored bitmap onto the fragment's photoButton through
 * StringHelpers.setScaledButtonBitmap, passing false as the third argument.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapShowTask implements Runnable {
    public final FutureAuthorizationFragment fragment;
    public final Bitmap bitmap;

    public BitmapShowTask(FutureAuthorizationFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap(this.fragment.photoButton, this.bitmap, false);
    }
}
