/*
 * Runnable that clears the holder's ibtnProfOfOwnership3 image when clearImage is true, and
 * otherwise draws the given bitmap on it, scaled.
 */
package app.trust.ui;

import android.graphics.Bitmap;

import app.strings.StringHelpers;

public class PhotoUpdater
          implements Runnable
{
  public final UploadBankBookFragment holder;
  public final boolean clearImage;
  public final Bitmap bitmap;
  public PhotoUpdater(UploadBankBookFragment p1, boolean p2, Bitmap p3)
  {
    this.holder = p1;
    this.clearImage = p2;
    this.bitmap = p3;
  }

  @Override
  public void run()
  {
    if (clearImage)
    {
      holder.ibtnProfOfOwnership3.setImageDrawable(null);
    } else
    {
      StringHelpers.setScaledButtonBitmap(holder.ibtnProfOfOwnership3, bitmap, false);
    }

  }

}
