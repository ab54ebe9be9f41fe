/*
 * Scales the bitmap to secondButton's width and sets it as that button's image. The width is read
 * when run executes, not when this object is built.
 */
package app.calsafen.callbacks;

import android.graphics.Bitmap;

import app.http.CommonUtils;

public class BitmapImageSetter implements Runnable {

	public final UploadCredentialsFragment fragment;
	public final Bitmap bitmap;

	public BitmapImageSetter(UploadCredentialsFragment fragment, Bitmap bitmap) {
		this.fragment = fragment;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		fragment.secondButton.setImageBitmap(CommonUtils.scaleBitmap(
				bitmap, fragment.secondButton.getWidth(), false));
	}

}
