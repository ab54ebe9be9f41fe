/*
 * Sends a click to the store listing for the app's own package. A market: URI is tried first, and
 * the catch reuses the same package ID in a web URL when no activity handles it.
 */
package app.calsafen.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page; the web store page is used when no store app handles market:.
 */
public class AndroidLinkClickListener implements View.OnClickListener {
   public final FutureOpeningCompleteFragment fragment;

   public AndroidLinkClickListener(FutureOpeningCompleteFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // The fragment must be attached at click time, since getActivity() is used without a null
      // check.
      final String appPackageName = this.fragment.getActivity().getPackageName();
      try {
         this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
      } catch (ActivityNotFoundException anfe) {
         this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
      }
   }
}
