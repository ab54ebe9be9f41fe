/*
 * Runnable that shows a bitmap on the fragment's taiwanImageButton, or clears the button when the
 * bitmap is null; because it touches a view, it has to run on the main thread.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapDisplayTask implements Runnable {
	public final Bitmap bitmap;
	public final FutureUploadBankBooksFragment target;

	public BitmapDisplayTask(FutureUploadBankBooksFragment fragment, Bitmap bitmap) {
		this.target = fragment;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			StringHelpers.setScaledButtonBitmap(target.taiwanImageButton, bitmap, false);
		} else {
			target.taiwanImageButton.setImageBitmap(null);
		}
	}
}
