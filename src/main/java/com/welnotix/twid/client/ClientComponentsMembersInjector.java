/*
 * Sets the public fields of a ClientComponents instance from two providers, so
 * ClientComponentsFactory can construct the object first and wire it afterwards.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService2;
import javax.inject.Provider;

import java.util.Objects;

public final class ClientComponentsMembersInjector implements dagger.MembersInjector<ClientComponents> {
  private final Provider<CertService2> cryptoService;
  private final Provider<DetailProvider> detailProvider;

  private ClientComponentsMembersInjector(Provider<CertService2> cryptoService, Provider<DetailProvider> detailProvider) {
    assert cryptoService != null;
    this.cryptoService = cryptoService;
    assert detailProvider != null;
    this.detailProvider = detailProvider;
  }

  @Override
  public void injectMembers(ClientComponents instance) {
    // A null instance throws NullPointerException before either provider is asked.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The CertService2 provider fills service and the DetailProvider provider fills
    // detailProvider; each provider is asked once per injection, in this order.
    instance.service = cryptoService.get();
    instance.detailProvider = detailProvider.get();
  }

  public static dagger.MembersInjector<ClientComponents> create(Provider<CertService2> cryptoService, Provider<DetailProvider> detailProvider) {
    return new ClientComponentsMembersInjector(cryptoService, detailProvider);
  }
}
