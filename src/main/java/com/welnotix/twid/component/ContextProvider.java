/*
 * Dagger factory that returns the Context stored in AppModule; every provider in CoreComponent
 * that needs a Context gets it through this one.
 */
package com.welnotix.twid.component;

import android.content.Context;

import java.util.Objects;

public final class ContextProvider implements dagger.internal.Factory<Context> {
  private final AppModule module;

  private ContextProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    // A null context, as from new AppModule(null), fails here on first use.
    return Objects.requireNonNull(
        module.context, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Context> create(AppModule module) {
    return new ContextProvider(module);
  }
}
