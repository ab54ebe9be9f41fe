package app.loan.form;

import com.google.android.material.tabs.TabLayout;

import app.cert.AppConfig;
import j.a.a_2;

/**
 * Loads the risk disclosure page that matches the title of the selected tab.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {
   public final LoanAgreementFragment fragment;

   public TabSelectListener(LoanAgreementFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {
   }

   @Override
   public void onTabSelected(TabLayout.Tab tab) {
	   a_2.b("TabSelect").a(String.valueOf(tab.getPosition()));
      this.fragment.prevPosition = tab.getPosition();
      // today is true only while showTab runs and is false again before updateProgress.
      this.fragment.today = true;
      this.fragment.showTab(tab.getText().toString());
      // The tab title picks risk URL index 0, 1 or 2. Any other title loads "".
      String riskUrl = tab.getText().equals("信用契約書") ? AppConfig.getInstance().getRiskUrl(0) : (tab.getText().equals("有價證券借貸開戶文件") ? AppConfig.getInstance().getRiskUrl(1) : (tab.getText().equals("不限用途款項借貸開戶文件") ? AppConfig.getInstance().getRiskUrl(2) : ""));
      this.fragment.today = false;
      this.fragment.updateProgress(tab.getText().toString());
      this.fragment.myWebView.loadUrl(riskUrl);
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }
}
