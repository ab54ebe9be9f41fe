/*
 * Dagger factory that exposes the AppInfoImpl from its provider as an AppInfo through
 * AppModule.provideAppInfo.
 */
package com.welnotix.twid.component;

import java.util.Objects;

public final class ConfigProvider implements dagger.internal.Factory<AppInfo> {
  private final AppModule module;

  private final javax.inject.Provider<AppInfoImpl> infoProvider;

  private ConfigProvider(AppModule module, javax.inject.Provider<AppInfoImpl> infoProvider) {
    assert module != null;
    this.module = module;
    assert infoProvider != null;
    this.infoProvider = infoProvider;
  }

  @Override
  public AppInfo get() {
    // A null from the provider fails here with NullPointerException instead of reaching code that
    // expects a non-null AppInfo.
    return Objects.requireNonNull(
        AppModule.provideAppInfo(infoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<AppInfo> create(AppModule module, javax.inject.Provider<AppInfoImpl> infoProvider) {
    return new ConfigProvider(module, infoProvider);
  }
}
