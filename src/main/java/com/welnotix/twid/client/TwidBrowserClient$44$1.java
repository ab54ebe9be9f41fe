package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

public final class TwidBrowserClient$44$1 implements AsyncFunction {
    public final TwidBrowserClient$44 this$1;
    public final String val$token;
    
    public TwidBrowserClient$44$1(final TwidBrowserClient$44 this$1, final String val$token) {
        this.this$1 = this$1;
        this.val$token = val$token;
    }
    
    @Override
    public final void process(final Object o, final ValueSink valueSink) {
        this.this$1.client.authDelegate.schedule(new TwidBrowserClient$44$1$1(this, valueSink));
    }
}
