/*
 * Runnable that clears or sets the image of the first proof-of-ownership button on
 * UploadBankBookFragment; it touches views, which Android allows only on the main thread.
 */
package app.trust.ui;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class ImageUpdateTaskA implements Runnable {
    private final UploadBankBookFragment fragment;
    private final boolean clearImage;
    private final Bitmap bitmap;

    public ImageUpdateTaskA(UploadBankBookFragment fragment, boolean clearImage, Bitmap bitmap) {
        this.fragment = fragment;
        this.clearImage = clearImage;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // When clearImage is true the bitmap is ignored and may be null.
        if(clearImage){
            fragment.ibtnProfOfOwnership1.setImageDrawable(null);
        }else{
            StringHelpers.setScaledButtonBitmap(fragment.ibtnProfOfOwnership1, bitmap, false);
        }
    }
}
