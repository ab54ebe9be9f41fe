/*
 * Dagger factory that returns a new TimestampingListener on each get(), giving it the module it
 * was built with, and exposes it to injection as a TaskScheduler.
 */
package com.welnotix.twid.client;

import dagger.internal.Factory;

public final class TimestampingListenerFactory implements Factory<TaskScheduler> {
    private final TwidClientModule module;

    private TimestampingListenerFactory(TwidClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public TimestampingListener get() {
        return new TimestampingListener(module);
    }

    public static Factory<TaskScheduler> create(TwidClientModule module) {
        return new TimestampingListenerFactory(module);
    }
}
