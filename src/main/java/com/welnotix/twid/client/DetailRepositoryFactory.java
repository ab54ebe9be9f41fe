package com.welnotix.twid.client;

import android.content.Context;

import d.b.b_2;
import f.a.a_2;

public final class DetailRepositoryFactory implements b_2<DetailRepository> {
    private final a_2<Context> context;

    private DetailRepositoryFactory(a_2<Context> context) {
        assert context != null;
        this.context = context;
    }

    @Override
    public DetailRepository get() {
        return new DetailRepository(context.get());
    }

    public static b_2<DetailRepository> create(a_2<Context> context) {
        return new DetailRepositoryFactory(context);
    }
}
