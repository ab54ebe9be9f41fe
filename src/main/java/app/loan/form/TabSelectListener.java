/*
 * Keeps a LoanAgreementFragment in step with its tab bar. On each selection it records the tab
 * index, shows that tab's content, refreshes its marks and loads the tab's risk page into the
 * fragment's WebView. Reselecting and unselecting a tab do nothing.
 */
package app.loan.form;

import com.google.android.material.tabs.TabLayout;

import app.cert.AppConfig;
import timber.log.Timber;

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
	   Timber.tag("TabSelect").d(String.valueOf(tab.getPosition()));
      this.fragment.currentTabIndex = tab.getPosition();
      // scrollDone is true only while showTabContent runs and is false again before updateTabMarks.
      this.fragment.scrollDone = true;
      this.fragment.showTabContent(tab.getText().toString());
      // The tab title selects risk URL index 0, 1 or 2, and any other title loads an empty URL.
      String riskUrl = tab.getText().equals("信用契約書") ? AppConfig.getInstance().getRiskUrl(0) : (tab.getText().equals("有價證券借貸開戶文件") ? AppConfig.getInstance().getRiskUrl(1) : (tab.getText().equals("不限用途款項借貸開戶文件") ? AppConfig.getInstance().getRiskUrl(2) : ""));
      this.fragment.scrollDone = false;
      this.fragment.updateTabMarks(tab.getText().toString());
      this.fragment.webView.loadUrl(riskUrl);
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }
}
