/*
 * Loads the activity's current url into its WebView; the activity posts it through WebView.post so
 * it runs on the UI thread.
 */
package com.velrilio.capitalmobiwizard.teldadex;

public class LoadUrlRunnable implements Runnable {

    public final TeldadexLandscapeActivity activity;

    public LoadUrlRunnable(TeldadexLandscapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.webView.loadUrl(activity.url);
    }
}
