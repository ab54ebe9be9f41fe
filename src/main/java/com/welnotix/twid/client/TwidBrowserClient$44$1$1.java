package com.welnotix.twid.client;

import com.welnotix.async.ValueSink;
import com.welnotix.twid.database.model.WebComAccount;

public final class TwidBrowserClient$44$1$1 implements Callback
{
    public final TwidBrowserClient$44$1 this$2;
    public final ValueSink callback;
    
    public TwidBrowserClient$44$1$1(final TwidBrowserClient$44$1 this$2, final ValueSink callback) {
        this.this$2 = this$2;
        this.callback = callback;
    }
    
    @Override
    public final void onDone() {
        TwidBrowserClient.getLogger().debug("SelectSignerEx: onTimeSyncCompleted");
        TwidBrowserClient.getLogger().debug("SelectSignerEx: verifyToken");
        final TwidBrowserClient client = this.this$2.this$1.client;
        final BrowserClientProvider callbackHandler = client.callbackHandler;
        final WebComAccount webInfo = client.webInfo;
        client.webView.getUrl();
        callbackHandler.verify();
        this.callback.onValue(WebClientError.OK);
    }
}
