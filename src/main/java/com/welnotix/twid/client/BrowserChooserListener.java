/*
 * When the chooser returns a selection, the string it passes as pkgName goes, with the stored
 * client and url, to TwidBrowserClient.openBrowser. Cancelling only writes a debug log.
 */
package com.welnotix.twid.client;

import android.net.Uri;

import com.welnotix.twid.certchooser.CertChooserDialog;

/**
 * Opens the url in the browser the user picked in the chooser.
 */
final class BrowserChooserListener implements CertChooserDialog.CertListener {
    private final TwidBrowserClient client;
    private final Uri url;

    BrowserChooserListener(TwidBrowserClient client, Uri url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public final void onCancelled() {
        TwidBrowserClient.getLogger().debug("browser chooser cancelled");
    }

    @Override
    public final void onCertSelected(String pkgName) {
        TwidBrowserClient.openBrowser(client, url, pkgName, false);
    }
}
