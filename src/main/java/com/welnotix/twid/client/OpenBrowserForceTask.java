package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the back url outside the WebView; with force set a web url always goes to a browser.
 */
final class OpenBrowserForceTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String backUrl;
    private final boolean force;

    OpenBrowserForceTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String backUrl, boolean force) {
        crypto.super(resultHandler);
        this.client = client;
        this.backUrl = backUrl;
        this.force = force;
    }

    @Override
    public final void execute() {
        String url = TwidBrowserClient.sanitize(backUrl);
        if (TextUtils.isEmpty(url)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        TwidBrowserClient.openBrowser(client, Uri.parse(url), null, force);
        complete();
    }
}
