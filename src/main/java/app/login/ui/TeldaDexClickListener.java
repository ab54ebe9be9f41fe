/*
 * Click handler for the e-statement button. It logs an analytics event and applies the shared
 * login gate. Without autoSaveEnabled it either parks a TeldadexOptionActivity intent for the
 * biometric flow or sends the user to drawer item 2. With autoSaveEnabled, a retryCount other than
 * 2 shows the restriction toast.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.TeldadexOptionActivity;

/**
 * OnClickListener for the e-statement button.
 * Session check + biometric flow for TeldadexOptionActivity.
 */
public class TeldaDexClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public TeldaDexClickListener(HomeFragment host) {
      this.host = host;
   }

   /**
    * Opens TeldadexOptionActivity directly only when autoSaveEnabled is set and retryCount
    * equals 2.
    */
   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("Teldadex", "1");
      this.host.analytics.logEvent("android_電子對帳單", b);

      if (!SessionManager.getInstance().autoSaveEnabled) {
         if (host.bioLoginActive) {
            // No UrlType extra is added, unlike the TeldadexActivity buttons.
            host.homeIntent = new Intent(host.getActivity(), TeldadexOptionActivity.class);
            HomeFragment.initBiometric(host);
         } else {
            StringHelpers.showToast(host, "請先登入星辰會員帳號", 0);
            MainActivity.instance.drawerAdapter.selectItem(2);
         }
      } else if (SessionManager.getInstance().retryCount != 2) {
         StringHelpers.showToast(host, "抱歉，該功能限制舊戶使用", 0);
      } else {
         Intent i = new Intent(host.getActivity(), TeldadexOptionActivity.class);
         host.startActivityForResult(i, 0);
      }
   }
}
