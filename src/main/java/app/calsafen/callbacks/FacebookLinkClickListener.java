/*
 * On a click, opens a fixed fan-page web address through an ACTION_VIEW intent, started from the
 * completion fragment.
 */
package app.calsafen.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class FacebookLinkClickListener implements View.OnClickListener {
   public final FutureOpeningCompleteFragment fragment;

   public FacebookLinkClickListener(FutureOpeningCompleteFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      Uri uri = Uri.parse("http://www.facebook.com/ExampleFanPage");
      // The action string is the literal value of Intent.ACTION_VIEW, so any app that handles web
      // links can open it.
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      this.fragment.startActivity(intent);
   }
}
