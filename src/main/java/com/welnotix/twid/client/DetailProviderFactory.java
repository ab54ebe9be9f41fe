package com.welnotix.twid.client;

import d.b.b_2;
import f.a.a_2;

import java.util.Objects;

public final class DetailProviderFactory implements b_2<DetailProvider> {
  private final TwidClientModule module;
  private final a_2<DetailRepository> detailProvider;

  private DetailProviderFactory(TwidClientModule module, a_2<DetailRepository> detailProvider) {
    assert module != null;
    this.module = module;
    assert detailProvider != null;
    this.detailProvider = detailProvider;
  }

  @Override
  public DetailProvider get() {
    return Objects.requireNonNull(TwidClientModule.provideDetailProvider(detailProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<DetailProvider> create(TwidClientModule module, a_2<DetailRepository> detailProvider) {
    return new DetailProviderFactory(module, detailProvider);
  }
}
