/*
 * Single hash signing: once a signer domain is set and the page host lies within it, the data goes
 * as given to crypto.signPkcs1FromHash with a ForwardingResultHandler around the second handler.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

public final class SignPkcs1FromHashBrowserTask extends TwidCrypto.StringTask {
    public final TwidBrowserClient client;
    public final String data;
    public final TwidCrypto.ResultHandler resultHandler;
    
    public SignPkcs1FromHashBrowserTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler, final String data, final TwidCrypto.ResultHandler resultHandler2) {
        twidCrypto.super(resultHandler);
        this.client = client;
        this.data = data;
        this.resultHandler = resultHandler2;
    }
    
    @Override
    public final void execute() {
        if (TextUtils.isEmpty(this.client.lastUrl)) {
            this.fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        // A null current url gives the generic ERROR, ahead of the domain check.
        final Uri currentUrl = this.client.getCurrentUrl();
        if (currentUrl == null) {
            this.fail(WebClientError.ERROR);
            return;
        }
        final String host = currentUrl.getHost();
        TwidBrowserClient.getLogger().debug("signing domain: {}, signer domain: {}", host, this.client.lastUrl);
        // The domain failure is an if/else here instead of an early return, with the same effect:
        // signing runs only when the host matches.
        if (host == null || (!host.equals(this.client.lastUrl) && !host.endsWith("." + this.client.lastUrl))) {
            this.fail(WebClientError.UNAUTHORIZED_DOMAIN);
        }
        else {
            this.client.crypto.signPkcs1FromHash(this.data, new TwidCrypto.ForwardingResultHandler(this.resultHandler));
        }
    }
}
