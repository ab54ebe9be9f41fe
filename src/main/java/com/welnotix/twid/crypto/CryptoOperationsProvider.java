/*
 * Dagger factory that exposes the TwcaCrypto from its provider as CryptoOperations, so callers
 * depend only on the interface.
 */
package com.welnotix.twid.crypto;

import java.util.Objects;

public final class CryptoOperationsProvider implements dagger.internal.Factory<CryptoOperations> {
  private final CryptoModule module;

  private final javax.inject.Provider<TwcaCrypto> twcaCryptoProvider;

  private CryptoOperationsProvider(CryptoModule module, javax.inject.Provider<TwcaCrypto> twcaCryptoProvider) {
    assert module != null;
    this.module = module;
    assert twcaCryptoProvider != null;
    this.twcaCryptoProvider = twcaCryptoProvider;
  }

  @Override
  public CryptoOperations get() {
    // Because CoreComponent caches the TwcaCrypto provider, this returns the same native-backed
    // instance each time. A null result raises NullPointerException.
    return Objects.requireNonNull(
        twcaCryptoProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<CryptoOperations> create(CryptoModule module, javax.inject.Provider<TwcaCrypto> twcaCryptoProvider) {
    return new CryptoOperationsProvider(module, twcaCryptoProvider);
  }
}
