/*
 * Dagger factory that exposes the DeviceIdentifier from its provider as the CertKeyStore. Both
 * types therefore resolve to one object when that provider is cached, as CoreComponent does with
 * DoubleCheck.
 */
package com.welnotix.twid.crypto;

import java.util.Objects;

public final class KeySetRepositoryProvider implements dagger.internal.Factory<CertKeyStore> {
  private final CryptoModule module;

  private final javax.inject.Provider<DeviceIdentifier> keySetStoreProvider;

  private KeySetRepositoryProvider(CryptoModule module, javax.inject.Provider<DeviceIdentifier> keySetStoreProvider) {
    assert module != null;
    this.module = module;
    assert keySetStoreProvider != null;
    this.keySetStoreProvider = keySetStoreProvider;
  }

  @Override
  public CertKeyStore get() {
    // A null DeviceIdentifier fails here with NullPointerException.
    return Objects.requireNonNull(
        keySetStoreProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<CertKeyStore> create(CryptoModule module, javax.inject.Provider<DeviceIdentifier> keySetStoreProvider) {
    return new KeySetRepositoryProvider(module, keySetStoreProvider);
  }
}
