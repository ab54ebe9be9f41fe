package com.welnotix.twid.crypto;

import java.util.Objects;

public final class NativeCryptoProvider implements d.b.b_2<NativeCrypto> {
  private final CryptoModule module;

  private final f.a.a_2<NativeIdentitySourceImpl> nativeCryptoProvider;

  private NativeCryptoProvider(CryptoModule module, f.a.a_2<NativeIdentitySourceImpl> nativeCryptoProvider) {
    assert module != null;
    this.module = module;
    assert nativeCryptoProvider != null;
    this.nativeCryptoProvider = nativeCryptoProvider;
  }

  @Override
  public NativeCrypto get() {
    return Objects.requireNonNull(
        nativeCryptoProvider.get(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d.b.b_2<NativeCrypto> create(CryptoModule module, f.a.a_2<NativeIdentitySourceImpl> nativeCryptoProvider) {
    return new NativeCryptoProvider(module, nativeCryptoProvider);
  }
}
