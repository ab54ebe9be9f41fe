/*
 * Replies with the data held in the process-wide DataHolder and then clears it, so a later read
 * finds nothing until SetSharedDataTask stores new data.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.DataHolder;

final class GetSharedDataTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;

    public GetSharedDataTask(TwidBrowserClient client, TwidCrypto crypto,
                             TwidCrypto.ResultHandler resultHandler) {
        crypto.super(resultHandler);
        this.client = client;
    }

    @Override
    public final void execute() {
        String data = DataHolder.getInstance().getSharedData();
        reply(JsonBuilder.dataBuilder().setData(data));

        // clear shared data
        DataHolder.getInstance().setSharedData(null);
    }
}
