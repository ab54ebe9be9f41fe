package com.welnotix.twid.component;

import java.util.Objects;

public final class ConfigProvider implements d.b.b_2<AppInfo> {
  private final AppModule module;

  private final f.a.a_2<AppInfoImpl> infoProvider;

  private ConfigProvider(AppModule module, f.a.a_2<AppInfoImpl> infoProvider) {
    assert module != null;
    this.module = module;
    assert infoProvider != null;
    this.infoProvider = infoProvider;
  }

  @Override
  public AppInfo get() {
    return Objects.requireNonNull(
        AppModule.provideAppInfo(infoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d.b.b_2<AppInfo> create(AppModule module, f.a.a_2<AppInfoImpl> infoProvider) {
    return new ConfigProvider(module, infoProvider);
  }
}
