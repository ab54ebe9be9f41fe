/*
 * Clears the signer domain and the selected cert, then completes; afterwards the browser-side
 * signing tasks fail with SIGNER_NOT_SELECTED until a signer is chosen again.
 */
package com.welnotix.twid.client;

public final class ResetKeyBrowserTask extends TwidCrypto.StringTask {
    public final TwidBrowserClient client;
    
    public ResetKeyBrowserTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler) {
        twidCrypto.super(resultHandler);
        this.client = client;
    }
    
    @Override
    public final void execute() {
        TwidBrowserClient.getLogger().debug("ResetKey");
        this.client.lastUrl = null;
        this.client.crypto.currentCert = null;
        this.complete();
    }
}
