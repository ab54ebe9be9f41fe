/*
 * Dagger factory that builds a new DetailRepository from the Context provider on each get(), so
 * each call yields a separate id table and reads the string resources again.
 */
package com.welnotix.twid.client;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailRepositoryFactory implements Factory<DetailRepository> {
    private final Provider<Context> context;

    private DetailRepositoryFactory(Provider<Context> context) {
        assert context != null;
        this.context = context;
    }

    @Override
    public DetailRepository get() {
        return new DetailRepository(context.get());
    }

    public static Factory<DetailRepository> create(Provider<Context> context) {
        return new DetailRepositoryFactory(context);
    }
}
