/*
 * Sanitizes both back urls and fails with INVALID_PARAM if either one is empty. Otherwise it
 * parses each url with Uri.parse, passes both to TwidBrowserClient.openBrowser2 and completes.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the browser url, or the native url when the source app is an app.
 */
final class OpenBrowser2Task extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String backUrlBrowser;
    private final String backUrlNative;

    OpenBrowser2Task(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String backUrlBrowser, String backUrlNative) {
        crypto.super(resultHandler);
        this.client = client;
        this.backUrlBrowser = backUrlBrowser;
        this.backUrlNative = backUrlNative;
    }

    @Override
    public final void execute() {
        String browserUrl = TwidBrowserClient.sanitize(backUrlBrowser);
        String nativeUrl = TwidBrowserClient.sanitize(backUrlNative);
        // Both urls are required, so a call that has only a browser url still fails with
        // INVALID_PARAM.
        if (TextUtils.isEmpty(browserUrl) || TextUtils.isEmpty(nativeUrl)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        TwidBrowserClient.openBrowser2(client, Uri.parse(browserUrl), Uri.parse(nativeUrl), null);
        // complete runs as soon as openBrowser2 returns, and nothing about the result of opening
        // the url is reported.
        complete();
    }
}
