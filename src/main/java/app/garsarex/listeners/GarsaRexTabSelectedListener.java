/*
 * Switches the agreement page between its two tabs. It scrolls the tab strip to the chosen tab,
 * then shows that tab's checkboxes and loads its agreement page into the web view.
 */
package app.garsarex.listeners;

import android.view.View;
import android.view.ViewGroup;

import app.cert.AppConfig;

import com.google.android.material.tabs.TabLayout;

public class GarsaRexTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final AgreementSignFragment agreementPage;
    public GarsaRexTabSelectedListener(AgreementSignFragment agreementPage) { this.agreementPage = agreementPage; }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override public void onTabSelected(TabLayout.Tab tab) {
        int selectedTab = tab.getPosition();
        // The TabLayout's first child is the strip holding one view per tab, so the view at the
        // tab's position gives the left offset used for the scroll.
        ViewGroup vg = (ViewGroup) agreementPage.tabLayout.getChildAt(0);
        int tabLeft = vg.getChildAt(selectedTab).getLeft();
        agreementPage.tabScroll.smoothScrollTo(tabLeft, 0);
        // Tab 0 shows the first checkbox group and hides checks 4 and 5, and tab 1 does the
        // reverse; any other position only scrolls.
        if(selectedTab == 0) {
            agreementPage.checkLayout.setVisibility(View.VISIBLE);
            agreementPage.agreeCheck4.setVisibility(View.GONE);
            agreementPage.agreeCheck5.setVisibility(View.GONE);
            agreementPage.agreementWebView.loadUrl(AppConfig.getInstance().getAgreeBookUrl());
        } else if(selectedTab == 1) {
            agreementPage.checkLayout.setVisibility(View.GONE);
            agreementPage.agreeCheck4.setVisibility(View.VISIBLE);
            agreementPage.agreeCheck5.setVisibility(View.VISIBLE);
            agreementPage.agreementWebView.loadUrl(AppConfig.getInstance().getGoPlusBaseUrl() + "agreebook_ipa.html");
        }
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {}
}
