package com.welnotix.twid.component;

import android.content.Context;

public final class AppInfoProvider implements d.b.b_2<AppInfoImpl> {
  private final f.a.a_2<Context> contextProvider;

  private AppInfoProvider(f.a.a_2<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInfoImpl get() {
    return new AppInfoImpl(contextProvider.get());
  }

  public static d.b.b_2<AppInfoImpl> create(f.a.a_2<Context> contextProvider) {
    return new AppInfoProvider(contextProvider);
  }
}
