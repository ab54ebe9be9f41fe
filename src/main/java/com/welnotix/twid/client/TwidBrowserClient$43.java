package com.welnotix.twid.client;

public final class TwidBrowserClient$43 extends TwidCrypto.StringTask {
    public final TwidBrowserClient client;
    
    public TwidBrowserClient$43(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler) {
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
