/*
 * Async step in a password change: it ignores its input and passes its value sink to the change
 * task's result handler, cast to TwidCrypto.PairCallback, to request the password.
 */
package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.ValueSink;

final class PairCallbackFunction implements AsyncFunction {
    private final ChangePwdTask task;

    PairCallbackFunction(ChangePwdTask task) {
        this.task = task;
    }

    @Override
    public final void process(Object sn, ValueSink valueSink) {
        ((TwidCrypto.PairCallback) this.task.resultHandler).requestPasswordChange(valueSink);
    }
}
