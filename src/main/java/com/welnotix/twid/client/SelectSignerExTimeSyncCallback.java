/*
 * Callback run by the auth delegate once time sync finishes. It asks the client's
 * BrowserClientProvider to verify and feeds OK or INVALID_TRUST_TOKEN into the sink held from
 * SelectSignerExTokenFunction, and SelectSignerExTask then compares that value against OK.
 */
package com.welnotix.twid.client;

import com.welnotix.async.ValueSink;
import com.welnotix.twid.database.model.WebComAccount;

public final class SelectSignerExTimeSyncCallback implements Callback
{
    public final SelectSignerExTokenFunction tokenFunction;
    public final ValueSink callback;
    
    public SelectSignerExTimeSyncCallback(final SelectSignerExTokenFunction tokenFunction, final ValueSink callback) {
        this.tokenFunction = tokenFunction;
        this.callback = callback;
    }
    
    @Override
    public final void onDone() {
        TwidBrowserClient.getLogger().debug("SelectSignerEx: onTimeSyncCompleted");
        TwidBrowserClient.getLogger().debug("SelectSignerEx: verifyToken");
        final TwidBrowserClient client = this.tokenFunction.task.client;
        final BrowserClientProvider callbackHandler = client.callbackHandler;
        final WebComAccount webInfo = client.webInfo;
        client.webView.getUrl();
        // Any false result, whatever its cause, maps to INVALID_TRUST_TOKEN.
        this.callback.onValue(callbackHandler.verify() ? WebClientError.OK : WebClientError.INVALID_TRUST_TOKEN);
    }
}
