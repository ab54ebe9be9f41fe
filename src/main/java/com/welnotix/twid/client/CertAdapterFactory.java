/*
 * Dagger factory that yields a CertAdapter by taking a CertCipherAdapter from its provider and
 * passing it through TwidClientModule.provideCertAdapter, which returns that same object as a
 * CertAdapter.
 */
package com.welnotix.twid.client;

import dagger.internal.Factory;
import javax.inject.Provider;

import java.util.Objects;

public final class CertAdapterFactory implements Factory<CertAdapter> {
  private final TwidClientModule module;
  private final Provider<CertCipherAdapter> certInputProvider;

  private CertAdapterFactory(TwidClientModule module, Provider<CertCipherAdapter> certInputProvider) {
    assert module != null;
    this.module = module;
    assert certInputProvider != null;
    this.certInputProvider = certInputProvider;
  }

  @Override
  public CertAdapter get() {
    // The provider is asked again on each get(); a null result throws NullPointerException
    // carrying this message.
    return Objects.requireNonNull(TwidClientModule.provideCertAdapter(certInputProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CertAdapter> create(TwidClientModule module, Provider<CertCipherAdapter> certInputProvider) {
    return new CertAdapterFactory(module, certInputProvider);
  }
}
