/*
 * Click listener that removes the tab carrying the fixed title string. It checks index 8 first and
 * then index 9, removing at most one tab per click.
 */
package app.calsafen.callbacks;

import android.view.View;

public class OverseasTabClickListener implements View.OnClickListener {
    private final AgreementSignFragment fragment;

    public OverseasTabClickListener(AgreementSignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.tabLayout.getTabAt(8).getText().toString().equals("國外當日沖銷交易風險預告同意書")) {
            fragment.tabLayout.removeTabAt(8);
        } else if (fragment.tabLayout.getTabAt(9).getText().toString().equals("國外當日沖銷交易風險預告同意書")) {
            fragment.tabLayout.removeTabAt(9);
        }
    }
}
