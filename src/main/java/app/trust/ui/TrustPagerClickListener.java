/*
 * Moves the host TrustOpenActivity's view pager according to the fragment's agreement type. Type 5
 * goes to zero-based page 4 and type 7 to page 6. Any other type leaves the current page
 * unchanged.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;

public class TrustPagerClickListener implements View.OnClickListener {
    public final TrustAgreementFragment agreementFragment;

    public TrustPagerClickListener(TrustAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    public void onClick(View view) {
        TrustOpenActivity activity = ((TrustOpenActivity) agreementFragment.getActivity());
        int agreementType = agreementFragment.agreementType;
        if (agreementType == 5) {
            activity.viewPager.setCurrentItem(4);
        } else if (agreementType == 7) {
            activity.viewPager.setCurrentItem(6);
        }
    }
}
