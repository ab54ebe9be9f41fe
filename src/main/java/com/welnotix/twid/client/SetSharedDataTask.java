/*
 * Stores the given data in the process-wide DataHolder, replacing any earlier value, and completes
 * with no reply body. GetSharedDataTask later reads and clears it.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.DataHolder;

final class SetSharedDataTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String data;

    public SetSharedDataTask(TwidBrowserClient client, TwidCrypto crypto,
                             TwidCrypto.ResultHandler resultHandler, String data) {
        crypto.super(resultHandler);
        this.client = client;
        this.data = data;
    }

    @Override
    public final void execute() {
        DataHolder.getInstance().setSharedData(data);
        complete();
    }
}
