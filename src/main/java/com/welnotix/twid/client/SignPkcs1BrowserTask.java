/*
 * Checks that a signer domain is set and that the current page host falls within it, then passes
 * the data and mode as given to crypto.signPkcs1 with a ForwardingResultHandler around the second
 * handler. Unlike the batch tasks, it checks no data and decodes nothing.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

public final class SignPkcs1BrowserTask extends TwidCrypto.StringTask {
    public final TwidBrowserClient client;
    public final String data;
    public final long mode;
    public final TwidCrypto.ResultHandler resultHandler;
    
    public SignPkcs1BrowserTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler, final String data, final long mode, final TwidCrypto.ResultHandler resultHandler2) {
        twidCrypto.super(resultHandler);
        this.client = client;
        this.data = data;
        this.mode = mode;
        this.resultHandler = resultHandler2;
    }
    
    @Override
    public final void execute() {
        // An empty or null lastUrl, as left by ResetKey or a failed SelectSignerEx, fails here.
        if (TextUtils.isEmpty(this.client.lastUrl)) {
            this.fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        final Uri currentUrl = this.client.getCurrentUrl();
        if (currentUrl == null) {
            this.fail(WebClientError.ERROR);
            return;
        }
        final String host = currentUrl.getHost();
        TwidBrowserClient.getLogger().debug("signing domain: {}, signer domain: {}", host, this.client.lastUrl);
        // With lastUrl "example.com", host "pay.example.com" passes, while "example.com.tw" fails.
        if (host == null || (!host.equals(this.client.lastUrl) && !host.endsWith("." + this.client.lastUrl))) {
            this.fail(WebClientError.UNAUTHORIZED_DOMAIN);
            return;
        }
        this.client.crypto.signPkcs1(this.data, this.mode, new TwidCrypto.ForwardingResultHandler(this.resultHandler));
    }
}
