/*
 * Dagger factory that exposes the NativeIdentitySourceImpl from its provider as NativeCrypto.
 * CoreComponent caches both, so the NativeCrypto given to KeySetLoader and to the database
 * factories is that single identity source.
 */
package com.welnotix.twid.crypto;

import java.util.Objects;

public final class NativeCryptoProvider implements dagger.internal.Factory<NativeCrypto> {
  private final CryptoModule module;

  private final javax.inject.Provider<NativeIdentitySourceImpl> nativeCryptoProvider;

  private NativeCryptoProvider(CryptoModule module, javax.inject.Provider<NativeIdentitySourceImpl> nativeCryptoProvider) {
    assert module != null;
    this.module = module;
    assert nativeCryptoProvider != null;
    this.nativeCryptoProvider = nativeCryptoProvider;
  }

  @Override
  public NativeCrypto get() {
    // A null from the underlying provider fails here with NullPointerException rather than later
    // in a caller.
    return Objects.requireNonNull(
        nativeCryptoProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<NativeCrypto> create(CryptoModule module, javax.inject.Provider<NativeIdentitySourceImpl> nativeCryptoProvider) {
    return new NativeCryptoProvider(module, nativeCryptoProvider);
  }
}
