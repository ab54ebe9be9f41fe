package com.welnotix.twid.client;

import d.b.b_2;

public final class TimestampingListenerFactory implements b_2<TaskScheduler> {
    private final TwidClientModule module;

    private TimestampingListenerFactory(TwidClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public TimestampingListener get() {
        return new TimestampingListener(module);
    }

    public static b_2<TaskScheduler> create(TwidClientModule module) {
        return new TimestampingListenerFactory(module);
    }
}
