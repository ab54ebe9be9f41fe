package com.welnotix.twid.client;

import d.b.b_2;
import f.a.a_2;

import java.util.Objects;

public final class CertAdapterFactory implements b_2<CertAdapter> {
  private final TwidClientModule module;
  private final a_2<CertCipherAdapter> certInputProvider;

  private CertAdapterFactory(TwidClientModule module, a_2<CertCipherAdapter> certInputProvider) {
    assert module != null;
    this.module = module;
    assert certInputProvider != null;
    this.certInputProvider = certInputProvider;
  }

  @Override
  public CertAdapter get() {
    return Objects.requireNonNull(TwidClientModule.provideCertAdapter(certInputProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<CertAdapter> create(TwidClientModule module, a_2<CertCipherAdapter> certInputProvider) {
    return new CertAdapterFactory(module, certInputProvider);
  }
}
