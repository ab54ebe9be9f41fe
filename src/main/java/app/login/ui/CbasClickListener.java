/*
 * Click handler for the convertible bond option button. It logs an analytics event and then picks
 * one of four outcomes from the session state. Without autoSaveEnabled, it either starts the
 * biometric flow or sends the user to the login drawer item. With a retryCount other than 2, it
 * refuses. Otherwise it opens TeldadexActivity when CommonUtils.hasOrders() passes, or posts the
 * no-token message to the host handler.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import app.cert.SessionManager;
import app.http.CommonUtils;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

/**
 * OnClickListener for the convertible bond option button.
 * Calls CommonUtils.hasOrders() to check token.
 */
public class CbasClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public CbasClickListener(HomeFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("CBAS", "1");
      this.host.analytics.logEvent("android_可轉債選擇權", b);

      if (!SessionManager.getInstance().autoSaveEnabled) {
         // The intent is only stored in host.homeIntent here, not started, and it is set before
         // initBiometric runs. UrlType 2 matches the direct launch below.
         if (host.bioLoginActive) {
            host.homeIntent = new Intent(host.getActivity(), TeldadexActivity.class);
            host.homeIntent.putExtra("UrlType", 2);
            HomeFragment.initBiometric(host);
         } else {
            StringHelpers.showToast(host, "請先登入星辰會員帳號", 0);
            // Drawer item 2 is the same one that the other home buttons select when the user is
            // not logged in.
            MainActivity.instance.drawerAdapter.selectItem(2);
         }
      } else if (SessionManager.getInstance().retryCount != 2) {
         StringHelpers.showToast(host, "抱歉，該功能限制舊戶使用", 0);
      } else if (CommonUtils.hasOrders()) {
         Intent i = new Intent(host.getActivity(), TeldadexActivity.class);
         i.putExtra("UrlType", 2);
         host.startActivityForResult(i, 0);
      } else {
         // Message what 2001 with arg1 1 carries the no-token string resource to the handler.
         Message m = host.handler.obtainMessage(2001, 1, 0,
            host.getString(R.string.No_Token_info));
         host.handler.sendMessage(m);
      }
   }
}
