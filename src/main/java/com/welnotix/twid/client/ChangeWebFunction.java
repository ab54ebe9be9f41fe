/*
 * Adapts the client's change-web listener to an AsyncFunction, so the listener's Boolean answer is
 * pushed into a ValueSink.
 */
package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

final class ChangeWebFunction implements AsyncFunction<Void, Boolean> {
    private final TwidBrowserClient client;
    private final int mode;
    private final long id;
    private final String name;

    public ChangeWebFunction(TwidBrowserClient client, long id, String name) {
        this.client = client;
        // The mode is fixed at zero here, while ChangeWebTask picks zero or one from the session.
        this.mode = 0;
        this.id = id;
        this.name = name;
    }

    @Override
    public final void process(Void value, ValueSink<Boolean> sink) {
        // The input value is ignored, and the listener is called without a null check.
        Boolean ret = client.changeWebListener.onChangeWeb(client, client.webInfo, id, name, mode);
        sink.onValue(ret);
    }
}
