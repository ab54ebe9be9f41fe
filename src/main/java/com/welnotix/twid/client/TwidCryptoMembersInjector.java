package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.component.AppInfo;
import f.a.a_2;

import java.util.Objects;

public final class TwidCryptoMembersInjector implements d.a_2<TwidCrypto> {
  private final a_2<TaskScheduler> listener;
  private final a_2<BrowserClientProvider> tokenVerifier;
  private final a_2<AppInfo> signatureService;
  private final a_2<CertService2> cryptoService;
  private final a_2<CertAdapter> certAdapter;
  private final a_2<CertService> cryptoHelper;
  private final a_2<DetailProvider> detailProvider;

  private TwidCryptoMembersInjector(
      a_2<TaskScheduler> listener,
      a_2<BrowserClientProvider> tokenVerifier,
      a_2<AppInfo> signatureService,
      a_2<CertService2> cryptoService,
      a_2<CertAdapter> certAdapter,
      a_2<CertService> cryptoHelper,
      a_2<DetailProvider> detailProvider) {
    assert listener != null;
    this.listener = listener;
    assert tokenVerifier != null;
    this.tokenVerifier = tokenVerifier;
    assert signatureService != null;
    this.signatureService = signatureService;
    assert cryptoService != null;
    this.cryptoService = cryptoService;
    assert certAdapter != null;
    this.certAdapter = certAdapter;
    assert cryptoHelper != null;
    this.cryptoHelper = cryptoHelper;
    assert detailProvider != null;
    this.detailProvider = detailProvider;
  }

  @Override
  public void injectMembers(TwidCrypto instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.serviceClient = listener.get();
    instance.store = tokenVerifier.get();
    instance.keyStore = signatureService.get();
    instance.certRepository = cryptoService.get();
    instance.tokenManager = certAdapter.get();
    instance.dataStore = cryptoHelper.get();
    instance.certConverter = detailProvider.get();
  }

  public static d.a_2<TwidCrypto> create(
      a_2<TaskScheduler> listener,
      a_2<BrowserClientProvider> tokenVerifier,
      a_2<AppInfo> signatureService,
      a_2<CertService2> cryptoService,
      a_2<CertAdapter> certAdapter,
      a_2<CertService> cryptoHelper,
      a_2<DetailProvider> detailProvider) {
    return new TwidCryptoMembersInjector(
        listener,
        tokenVerifier,
        signatureService,
        cryptoService,
        certAdapter,
        cryptoHelper,
        detailProvider);
  }
}
