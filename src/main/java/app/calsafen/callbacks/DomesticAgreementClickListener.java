/*
 * Click listener that removes the tab at index 8 of the fragment's tab layout, but only when that
 * tab's text equals the fixed title string. Otherwise the tabs stay unchanged.
 */
package app.calsafen.callbacks;

import android.view.View;

public class DomesticAgreementClickListener implements View.OnClickListener {
    private final AgreementSignFragment fragment;

    public DomesticAgreementClickListener(AgreementSignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.tabLayout.getTabAt(8).getText().toString().equals("國內當日沖銷交易風險預告同意書")) {
            fragment.tabLayout.removeTabAt(8);
        }
    }
}
