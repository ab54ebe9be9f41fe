package com.welnotix.twid.crypto;

import java.util.Objects;

public final class KeySetRepositoryProvider implements d.b.b_2<CertKeyStore> {
  private final CryptoModule module;

  private final f.a.a_2<DeviceIdentifier> keySetStoreProvider;

  private KeySetRepositoryProvider(CryptoModule module, f.a.a_2<DeviceIdentifier> keySetStoreProvider) {
    assert module != null;
    this.module = module;
    assert keySetStoreProvider != null;
    this.keySetStoreProvider = keySetStoreProvider;
  }

  @Override
  public CertKeyStore get() {
    return Objects.requireNonNull(
        keySetStoreProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d.b.b_2<CertKeyStore> create(CryptoModule module, f.a.a_2<DeviceIdentifier> keySetStoreProvider) {
    return new KeySetRepositoryProvider(module, keySetStoreProvider);
  }
}
