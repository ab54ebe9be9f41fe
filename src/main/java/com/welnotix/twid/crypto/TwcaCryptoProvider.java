package com.welnotix.twid.crypto;

import android.content.Context;

public final class TwcaCryptoProvider implements d.b.b_2<TwcaCrypto> {
  private final f.a.a_2<Context> context;

  private TwcaCryptoProvider(f.a.a_2<Context> context) {
    assert context != null;
    this.context = context;
  }

  @Override
  public TwcaCrypto get() {
    return new TwcaCrypto(context.get());
  }

  public static d.b.b_2<TwcaCrypto> create(f.a.a_2<Context> context) {
    return new TwcaCryptoProvider(context);
  }
}
