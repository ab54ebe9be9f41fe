/*
 * Counterpart of DomesticAgreementClickListener: it inserts a tab with the same title at index 8
 * unless that tab is already there, so repeated clicks add it only once.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class DomesticTabClickListener implements View.OnClickListener {
    private final AgreementSignFragment fragment;

    public DomesticTabClickListener(AgreementSignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.tabLayout.getTabAt(8).getText().toString().equals("國內當日沖銷交易風險預告同意書")) {
            TabLayout tabLayout = fragment.tabLayout;
            TabLayout.Tab tab = tabLayout.newTab();

            tab.setText("國內當日沖銷交易風險預告同意書");
            // The third argument makes the new tab selected only when the layout has no tabs.
            tabLayout.addTab(tab, 8, tabLayout.getTabCount() == 0);
        }
    }
}
