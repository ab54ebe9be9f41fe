/*
 * Sets a bitmap on the settlement bank fragment's upload button through
 * StringHelpers.setScaledButtonBitmap. ImageUploadCallback posts it to that button, so the call
 * runs on the UI thread.
 */
package app.garsarex.listeners;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapShowRunnable implements Runnable {

    public final Bitmap bitmap;
    public final SettlementBankFragment fragment;

    public BitmapShowRunnable(SettlementBankFragment paramSettlementBankFragment,
                              Bitmap paramBitmap) {
        this.fragment = paramSettlementBankFragment;
        this.bitmap = paramBitmap;
    }

    @Override
    public void run() {
        StringHelpers.setScaledButtonBitmap( this.fragment.uploadButton, this.bitmap, false);
    }
}
