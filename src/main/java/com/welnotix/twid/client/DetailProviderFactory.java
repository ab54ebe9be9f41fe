/*
 * Dagger factory binding DetailProvider to DetailRepository: get() takes the repository from its
 * provider and passes it through TwidClientModule.provideDetailProvider, which returns that same
 * object.
 */
package com.welnotix.twid.client;

import dagger.internal.Factory;
import javax.inject.Provider;

import java.util.Objects;

public final class DetailProviderFactory implements Factory<DetailProvider> {
  private final TwidClientModule module;
  private final Provider<DetailRepository> detailProvider;

  private DetailProviderFactory(TwidClientModule module, Provider<DetailRepository> detailProvider) {
    assert module != null;
    this.module = module;
    assert detailProvider != null;
    this.detailProvider = detailProvider;
  }

  @Override
  public DetailProvider get() {
    // Whether callers share one repository, and so one id table, depends on the injected provider;
    // a null result throws NullPointerException.
    return Objects.requireNonNull(TwidClientModule.provideDetailProvider(detailProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DetailProvider> create(TwidClientModule module, Provider<DetailRepository> detailProvider) {
    return new DetailProviderFactory(module, detailProvider);
  }
}
