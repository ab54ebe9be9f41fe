/*
 * Dagger factory that builds a new DeviceIdentifier on each get, taking a Context and a
 * NativeCrypto from their providers at that moment. Instances come only from create, since the
 * constructor is private.
 */
package com.welnotix.twid.crypto;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceIdentifierFactory implements Factory<DeviceIdentifier> {
  private final Provider<Context> contextProvider;

  private final Provider<NativeCrypto> nativeSourceProvider;

  private DeviceIdentifierFactory(
      Provider<Context> contextProvider,
      Provider<NativeCrypto> nativeSourceProvider) {
    // These asserts run only when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert nativeSourceProvider != null;
    this.nativeSourceProvider = nativeSourceProvider;
  }

  @Override
  public DeviceIdentifier get() {
    return new DeviceIdentifier(contextProvider.get(), nativeSourceProvider.get());
  }

  public static Factory<DeviceIdentifier> create(
      Provider<Context> contextProvider,
      Provider<NativeCrypto> nativeSourceProvider) {
    return new DeviceIdentifierFactory(contextProvider, nativeSourceProvider);
  }
}
