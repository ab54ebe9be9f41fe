package com.welnotix.twid.crypto;

import java.util.Objects;

public final class CryptoOperationsProvider implements d.b.b_2<CryptoOperations> {
  private final CryptoModule module;

  private final f.a.a_2<TwcaCrypto> twcaCryptoProvider;

  private CryptoOperationsProvider(CryptoModule module, f.a.a_2<TwcaCrypto> twcaCryptoProvider) {
    assert module != null;
    this.module = module;
    assert twcaCryptoProvider != null;
    this.twcaCryptoProvider = twcaCryptoProvider;
  }

  @Override
  public CryptoOperations get() {
    return Objects.requireNonNull(
        twcaCryptoProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d.b.b_2<CryptoOperations> create(CryptoModule module, f.a.a_2<TwcaCrypto> twcaCryptoProvider) {
    return new CryptoOperationsProvider(module, twcaCryptoProvider);
  }
}
