/*
 * Dagger factory that builds a new AppInfoImpl from the Context supplied by its provider on each
 * get call. CoreComponent wraps it in DoubleCheck so that only one is made.
 */
package com.welnotix.twid.component;

import android.content.Context;

public final class AppInfoProvider implements dagger.internal.Factory<AppInfoImpl> {
  private final javax.inject.Provider<Context> contextProvider;

  private AppInfoProvider(javax.inject.Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInfoImpl get() {
    return new AppInfoImpl(contextProvider.get());
  }

  public static dagger.internal.Factory<AppInfoImpl> create(javax.inject.Provider<Context> contextProvider) {
    return new AppInfoProvider(contextProvider);
  }
}
