/*
 * Click listener that keeps one TrustStatusFragment and, on each click, asks that fragment to
 * query the trust status again.
 */
package app.trust.ui;

import android.view.View;

public class ActionClickListener implements View.OnClickListener{
    public final TrustStatusFragment fragment;

    public ActionClickListener(TrustStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        TrustStatusFragment trustStatusFragment = this.fragment;
        TrustStatusFragment instance = TrustStatusFragment.instance;
        trustStatusFragment.queryTrustStatus();
    }
}
