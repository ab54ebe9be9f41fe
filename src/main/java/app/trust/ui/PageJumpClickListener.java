/*
 * On click, moves the hosting TrustOpenActivity's view pager to page index 5. The fragment must be
 * attached to that activity type, or the cast throws.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;

public class PageJumpClickListener implements View.OnClickListener {
    public final RiskAgreementFragment fragment;

    public PageJumpClickListener(RiskAgreementFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        ((TrustOpenActivity) fragment.getActivity()).viewPager.setCurrentItem(5);
    }
}
