/*
 * Click handler that makes sure a foreign day-trading risk agreement tab exists: after a domestic
 * tab at position 8 it goes to position 9, and otherwise to position 8, unless that slot already
 * holds it.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * View.OnClickListener that adds the foreign day-trading risk agreement tab when it is missing.
 */
public class DisclaimerTabListener implements View.OnClickListener {

    private final AgreementSignFragment holder;

    public DisclaimerTabListener(AgreementSignFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Tabs 8 and 9 must exist, because getTabAt returns null past the end and getText would
        // then be called on null.
        if (holder.tabLayout.getTabAt(8).getText().toString().equals("國內當日沖銷交易風險預告同意書")) {
            if (!holder.tabLayout.getTabAt(9).getText().toString().equals("國外當日沖銷交易風險預告同意書")) {
                TabLayout.Tab foreignTab = holder.tabLayout.newTab();
                foreignTab.setText("國外當日沖銷交易風險預告同意書");
                // The select flag is true only for an empty layout, which cannot occur once tab 8
                // was read, so the new tab is added unselected.
                holder.tabLayout.addTab(foreignTab, 9,
                        holder.tabLayout.getTabCount() == 0);
            }
        } else {
            if (!holder.tabLayout.getTabAt(8).getText().toString().equals("國外當日沖銷交易風險預告同意書")) {
                TabLayout.Tab domesticTab = holder.tabLayout.newTab();
                domesticTab.setText("國外當日沖銷交易風險預告同意書");
                holder.tabLayout.addTab(domesticTab, 8,
                        holder.tabLayout.getTabCount() == 0);
            }
        }
    }
}
