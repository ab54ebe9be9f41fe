package com.welnotix.twid.crypto;

import android.content.Context;

import d.b.b_2;
import f.a.a_2;

/**
 * Each get() builds a new DeviceIdentifier, so cached id and key values are not shared between
 * results.
 */
public final class DeviceIdentifierFactory implements b_2<DeviceIdentifier> {
  private final a_2<Context> contextProvider;

  private final a_2<NativeCrypto> nativeSourceProvider;

  private DeviceIdentifierFactory(
      a_2<Context> contextProvider,
      a_2<NativeCrypto> nativeSourceProvider) {
    // These checks run only when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert nativeSourceProvider != null;
    this.nativeSourceProvider = nativeSourceProvider;
  }

  @Override
  public DeviceIdentifier get() {
    // Both providers are asked again on every call.
    return new DeviceIdentifier(contextProvider.get(), nativeSourceProvider.get());
  }

  public static b_2<DeviceIdentifier> create(
      a_2<Context> contextProvider,
      a_2<NativeCrypto> nativeSourceProvider) {
    return new DeviceIdentifierFactory(contextProvider, nativeSourceProvider);
  }
}
