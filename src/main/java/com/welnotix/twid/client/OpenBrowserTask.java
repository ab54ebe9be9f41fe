/*
 * Sanitizes the stored back url, fails with INVALID_PARAM when nothing is left, and otherwise
 * parses it and asks TwidBrowserClient.openBrowser to open it before completing.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the back url outside the WebView.
 */
final class OpenBrowserTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String backUrl;

    OpenBrowserTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String backUrl) {
        crypto.super(resultHandler);
        this.client = client;
        this.backUrl = backUrl;
    }

    @Override
    public final void execute() {
        String url = TwidBrowserClient.sanitize(backUrl);
        if (TextUtils.isEmpty(url)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        // This is the same call OpenBrowserForceTask makes, but force is fixed to false.
        TwidBrowserClient.openBrowser(client, Uri.parse(url), null, false);
        complete();
    }
}
