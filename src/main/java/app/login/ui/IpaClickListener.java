/*
 * Click handler for the one-account button, built like the other home buttons. It adds one extra
 * gate: the session's httpSettings.tsOrders must be non-empty before hasOrders() is consulted. On
 * success TeldadexActivity opens with UrlType 4, and the biometric path prepares the same intent.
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
 * OnClickListener for the one-account button.
 * Checks autoSaveEnabled, retryCount, cards count, hasOrders.
 */
public class IpaClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public IpaClickListener(HomeFragment host) {
      this.host = host;
   }

   /**
    * Checks run in order: login state, retryCount exactly 2, at least one entry in
    * httpSettings.tsOrders, then hasOrders(). The first one that fails decides the message.
    */
   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("IPA", "1");
      this.host.analytics.logEvent("android_群益一戶通", b);

      if (!SessionManager.getInstance().autoSaveEnabled) {
         // The pending intent carries UrlType 4, as the direct launch below does, so both routes
         // open the same page.
         if (host.bioLoginActive) {
            host.homeIntent = new Intent(host.getActivity(), TeldadexActivity.class);
            host.homeIntent.putExtra("UrlType", 4);
            HomeFragment.initBiometric(host);
         } else {
            StringHelpers.showToast(host, "請先登入星辰會員帳號", 0);
            MainActivity.instance.drawerAdapter.selectItem(2);
         }
      } else if (SessionManager.getInstance().retryCount != 2) {
         StringHelpers.showToast(host, "抱歉，該功能限制舊戶使用", 0);
      } else if (SessionManager.getInstance().httpSettings.tsOrders.size() == 0) {
         StringHelpers.showToast(host, "您沒有證券戶，無法使用星辰一戶通功能", 0);
      } else if (CommonUtils.hasOrders()) {
         Intent i = new Intent(host.getActivity(), TeldadexActivity.class);
         i.putExtra("UrlType", 4);
         host.startActivityForResult(i, 0);
      } else {
         // The no-token text goes out as what 2001 with arg1 1, the same form the other listeners
         // use for failures.
         Message m = host.handler.obtainMessage(2001, 1, 0,
            host.getString(R.string.No_Token_info));
         host.handler.sendMessage(m);
      }
   }
}
