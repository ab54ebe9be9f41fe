/*
 * A tap builds a store details URI from the running app's package name and starts a view intent
 * for it. The market: scheme is tried first, then an http store URL.
 */
package app.trust.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page; the web store page is used when no store app handles market:.
 */
public class AndroidClickListener implements View.OnClickListener {
    public final TrustCompleteFragment fragment;

    public AndroidClickListener(TrustCompleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String appPackageName = fragment.getActivity().getPackageName();
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // This runs only when no installed activity resolves the market: intent. The same
            // package id goes into the web URL's query.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
