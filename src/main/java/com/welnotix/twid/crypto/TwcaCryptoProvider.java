/*
 * Dagger factory that constructs a new TwcaCrypto, which loads the native library, from the
 * provided Context on every get. CoreComponent caches it through DoubleCheck.
 */
package com.welnotix.twid.crypto;

import android.content.Context;

public final class TwcaCryptoProvider implements dagger.internal.Factory<TwcaCrypto> {
  private final javax.inject.Provider<Context> context;

  private TwcaCryptoProvider(javax.inject.Provider<Context> context) {
    assert context != null;
    this.context = context;
  }

  @Override
  public TwcaCrypto get() {
    return new TwcaCrypto(context.get());
  }

  public static dagger.internal.Factory<TwcaCrypto> create(javax.inject.Provider<Context> context) {
    return new TwcaCryptoProvider(context);
  }
}
