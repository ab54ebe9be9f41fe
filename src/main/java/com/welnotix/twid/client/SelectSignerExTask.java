/*
 * Selects a signer for the page in three steps: it verifies the trust token through a blocking
 * executor call, then either hands cert selection to getCert or runs selectSignerEx, and on
 * success records the page's signer domain in client.lastUrl for the signing tasks to match hosts
 * against. Every failure shown ends the task through fail with the WebClientError found.
 */
package com.welnotix.twid.client;

import android.net.Uri;

import com.welnotix.async.Keyed;
import com.welnotix.async.Result;

public final class SelectSignerExTask extends TwidCrypto.StringTask {
    public final TwidBrowserClient client;
    public final String rawToken;
    public final long flags;
    public final String signerId;
    public final String signerName;
    public final long timeout;
    /**
     * This is the second handler from the constructor, used only by the getCert branch; the
     * superclass gets the first.
     */
    public final TwidCrypto.ResultHandler resultHandler;
    public final String signerName2;
    
    public SelectSignerExTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler, final String rawToken, final long flags, final String signerId, final String signerName, final long timeout, final TwidCrypto.ResultHandler resultHandler2, final String signerName2) {
        twidCrypto.super(resultHandler);
        this.client = client;
        this.rawToken = rawToken;
        this.flags = flags;
        this.signerId = signerId;
        this.signerName = signerName;
        this.timeout = timeout;
        this.resultHandler = resultHandler2;
        this.signerName2 = signerName2;
    }
    
    @Override
    public final void execute() {
        TwidBrowserClient.getLogger().debug("SelectSignerEx, token: {}", this.rawToken);
        final String token = TwidBrowserClient.sanitize(this.rawToken);
        // Both are cleared before verification, so any failure below leaves no signer selected and
        // the signing tasks answer SIGNER_NOT_SELECTED.
        this.client.lastUrl = null;
        this.client.crypto.currentCert = null;
        // The function's sink is fed OK or INVALID_TRUST_TOKEN, and that value is compared against
        // OK below.
        final Result<Keyed, Keyed> result = this.client.crypto.executor.executeBlocking(token, new SelectSignerExTokenFunction(this, token), 0);
        TwidBrowserClient.getLogger().debug("verify token result: {}", result.error);
        if (result.error != null) {
            this.fail((WebClientError) result.error);
        }
        else if (result.value != WebClientError.OK) {
            this.fail((WebClientError) result.value);
        }
        else if ((this.flags & 0x1000L) == 0x1000L) {
            this.client.crypto.getCert(this.signerId, this.signerName, this.flags, this.timeout, this.client.new CertSelectionHandler(this.resultHandler));
        }
        else {
            final TwidBrowserClient.DelegateResultHandler handler = this.client.new DelegateResultHandler();
            this.client.crypto.selectSignerEx(this.client.context, this.signerId, this.signerName2, this.signerName, this.flags, this.timeout, handler);
            // handler.status is read as soon as selectSignerEx returns.
            if (WebClientError.OK != handler.status) {
                this.fail(handler.status);
            }
            else {
                final Uri currentUrl = this.client.getCurrentUrl();
                if (currentUrl == null || currentUrl.getHost() == null) {
                    this.fail(WebClientError.ERROR);
                    return;
                }
                TwidBrowserClient.getLogger().debug("current url: {}", currentUrl);
                // keep everything after the first label of the host as the signer domain,
                // or the whole host when only a top-level suffix would remain
                final String[] split = currentUrl.getHost().split("\\.", 2);
                // Host "sign.example.com.tw" gives "example.com.tw". "example.com" splits into
                // "example" and "com", which has no dot, so the whole host is kept. "localhost"
                // has one part and is kept whole.
                if (split.length == 2 && split[1].contains(".")) {
                    this.client.lastUrl = split[1];
                }
                else {
                    this.client.lastUrl = currentUrl.getHost();
                }
                TwidBrowserClient.getLogger().debug("signer domain: {}", this.client.lastUrl);
                this.succeed(handler.extras);
            }
        }
    }
}
