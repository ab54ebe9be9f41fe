/*
 * Same as BitmapDisplayTask but for foreignImageButton: a non-null bitmap is scaled onto the
 * button and a null one clears its image; because it touches a view, it has to run on the main
 * thread.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class BitmapDisplayTaskAlt implements Runnable {
	public final Bitmap bitmap;
	public final FutureUploadBankBooksFragment target;

	public BitmapDisplayTaskAlt(FutureUploadBankBooksFragment fragment, Bitmap bitmap) {
		this.target = fragment;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			StringHelpers.setScaledButtonBitmap(target.foreignImageButton, bitmap, false);
		} else {
			target.foreignImageButton.setImageBitmap(null);
		}
	}
}
