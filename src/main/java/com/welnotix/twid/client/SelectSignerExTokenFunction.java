/*
 * Ignores its input and schedules a SelectSignerExTimeSyncCallback on the client's auth delegate;
 * the sink is fed only later, when that callback's onDone runs.
 */
package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

public final class SelectSignerExTokenFunction implements AsyncFunction {
    public final SelectSignerExTask task;
    public final String token;
    
    public SelectSignerExTokenFunction(final SelectSignerExTask task, final String token) {
        this.task = task;
        this.token = token;
    }
    
    @Override
    public final void process(final Object o, final ValueSink valueSink) {
        this.task.client.authDelegate.schedule(new SelectSignerExTimeSyncCallback(this, valueSink));
    }
}
