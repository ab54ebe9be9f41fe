/*
 * Click handler for the e-passbook button. It follows the same analytics, login and retryCount
 * rules as the other home buttons and ends by opening ValvoBexActivity. The biometric path parks
 * the same intent in host.homeIntent before initBiometric is called.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.valvobex.ValvoBexActivity;

/**
 * OnClickListener for the e-passbook button.
 * Session check + biometric flow for ValvoBexActivity.
 */
public class ValvoBexClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public ValvoBexClickListener(HomeFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("ValvoBex", "1");
      this.host.analytics.logEvent("android_集保e存摺", b);

      if (!SessionManager.getInstance().autoSaveEnabled) {
         if (host.bioLoginActive) {
            host.homeIntent = new Intent(host.getActivity(), ValvoBexActivity.class);
            HomeFragment.initBiometric(host);
         } else {
            StringHelpers.showToast(host, "請先登入星辰會員帳號", 0);
            MainActivity.instance.drawerAdapter.selectItem(2);
         }
      } else if (SessionManager.getInstance().retryCount != 2) {
         StringHelpers.showToast(host, "抱歉，該功能限制舊戶使用", 0);
      } else {
         Intent i = new Intent(host.getActivity(), ValvoBexActivity.class);
         // The activity is started for a result with request code 0, as in the other launchers.
         host.startActivityForResult(i, 0);
      }
   }
}
