package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService2;
import f.a.a_2;

import java.util.Objects;

public final class ClientComponentsMembersInjector implements d.a_2<ClientComponents> {
  private final a_2<CertService2> cryptoService;
  private final a_2<DetailProvider> detailProvider;

  private ClientComponentsMembersInjector(a_2<CertService2> cryptoService, a_2<DetailProvider> detailProvider) {
    assert cryptoService != null;
    this.cryptoService = cryptoService;
    assert detailProvider != null;
    this.detailProvider = detailProvider;
  }

  @Override
  public void injectMembers(ClientComponents instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.service = cryptoService.get();
    instance.detailProvider = detailProvider.get();
  }

  public static d.a_2<ClientComponents> create(a_2<CertService2> cryptoService, a_2<DetailProvider> detailProvider) {
    return new ClientComponentsMembersInjector(cryptoService, detailProvider);
  }
}
