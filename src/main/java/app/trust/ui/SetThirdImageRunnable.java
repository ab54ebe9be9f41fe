/*
 * Sets or clears the image on the fragment's ibtnProfOfRes1 button. Because it changes a view, it
 * has to run on the thread that owns that view.
 */
package app.trust.ui;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

/**
 * 指定圖片的 runnable
 */
public class SetThirdImageRunnable implements Runnable {
    public final UploadBankBookFragment fragment;
    public final boolean clear;
    public final Bitmap bitmap;

    public SetThirdImageRunnable(UploadBankBookFragment ubf, boolean c, Bitmap b)   {
        fragment = ubf;
        clear = c;
        bitmap = b;
    }

    @Override
    public void run()    {
        // When clear is true the bitmap is ignored and may be null; otherwise
        // setScaledButtonBitmap places it scaled.
        if (clear) {
            fragment.ibtnProfOfRes1.setImageDrawable(null);
        } else {
            StringHelpers.setScaledButtonBitmap(fragment.ibtnProfOfRes1, bitmap, false);
        }
    }
}
