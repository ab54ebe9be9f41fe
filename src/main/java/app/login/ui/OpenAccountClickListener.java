/*
 * Click handler for the online account-opening button. It logs an analytics event and always
 * starts OpenOptionActivity with request code 0. Unlike the other home buttons it checks no
 * session state.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;

/**
 * OnClickListener for the online account-opening button.
 * Logs the event and opens OpenOptionActivity.
 */
public class OpenAccountClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public OpenAccountClickListener(HomeFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("garsarex", "1");
      this.host.analytics.logEvent("android_線上開戶", b);
      Intent i = new Intent(host.getActivity(), OpenOptionActivity.class);
      host.startActivityForResult(i, 0);
   }
}
