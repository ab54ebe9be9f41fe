/*
 * Click handler for the online loan button. It logs an analytics event and applies the same login
 * and retryCount gates as the other home buttons. UnlimitedCreditActivity opens with no token or
 * account checks and no extra data.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.unlimitedCredit.UnlimitedCreditActivity;

/**
 * OnClickListener for the online loan button.
 * Session check + biometric flow for Unlimited Credit activity.
 */
public class LoanClickListener implements View.OnClickListener {

   public final HomeFragment host;

   public LoanClickListener(HomeFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View v) {
      Bundle b = new Bundle();
      b.putString("loanButton", "1");
      this.host.analytics.logEvent("android_線上便利金", b);

      if (!SessionManager.getInstance().autoSaveEnabled) {
         // When biometric login is active, the loan activity intent is parked in host.homeIntent
         // before initBiometric is called, rather than being started.
         if (host.bioLoginActive) {
            host.homeIntent = new Intent(host.getActivity(), UnlimitedCreditActivity.class);
            HomeFragment.initBiometric(host);
         } else {
            StringHelpers.showToast(host, "請先登入星辰會員帳號", 0);
            MainActivity.instance.drawerAdapter.selectItem(2);
         }
      } else if (SessionManager.getInstance().retryCount != 2) {
         StringHelpers.showToast(host, "抱歉，該功能限制舊戶使用", 0);
      } else {
         Intent i = new Intent(host.getActivity(), UnlimitedCreditActivity.class);
         // Request code 0 is the same one every home button uses.
         host.startActivityForResult(i, 0);
      }
   }
}
