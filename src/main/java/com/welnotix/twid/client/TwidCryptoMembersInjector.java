/*
 * Fills seven fields of a TwidCrypto instance, each from its own provider, after TwidCryptoFactory
 * has constructed it. The parameter names do not match the fields they end up in: the
 * TaskScheduler provider fills serviceClient and the BrowserClientProvider provider fills store,
 * so trace the wiring by type, not by name. Each provider is asked once per injection.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.component.AppInfo;
import javax.inject.Provider;

import java.util.Objects;

public final class TwidCryptoMembersInjector implements dagger.MembersInjector<TwidCrypto> {
  private final Provider<TaskScheduler> listener;
  private final Provider<BrowserClientProvider> tokenVerifier;
  private final Provider<AppInfo> signatureService;
  private final Provider<CertService2> cryptoService;
  private final Provider<CertAdapter> certAdapter;
  private final Provider<CertService> cryptoHelper;
  private final Provider<DetailProvider> detailProvider;

  /**
   * The assertions reject null providers only when assertions are enabled; otherwise a null
   * provider is stored and fails later inside injectMembers.
   */
  private TwidCryptoMembersInjector(
      Provider<TaskScheduler> listener,
      Provider<BrowserClientProvider> tokenVerifier,
      Provider<AppInfo> signatureService,
      Provider<CertService2> cryptoService,
      Provider<CertAdapter> certAdapter,
      Provider<CertService> cryptoHelper,
      Provider<DetailProvider> detailProvider) {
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
    // Throws NullPointerException before any provider is asked.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Fields are set in constructor parameter order; if one provider throws, fields assigned
    // before it keep their new values and later ones stay unset.
    instance.serviceClient = listener.get();
    instance.store = tokenVerifier.get();
    // AppInfo goes into keyStore and CertService2 into certRepository.
    instance.keyStore = signatureService.get();
    instance.certRepository = cryptoService.get();
    // CertAdapter goes into tokenManager, CertService into dataStore, and DetailProvider into
    // certConverter.
    instance.tokenManager = certAdapter.get();
    instance.dataStore = cryptoHelper.get();
    instance.certConverter = detailProvider.get();
  }

  public static dagger.MembersInjector<TwidCrypto> create(
      Provider<TaskScheduler> listener,
      Provider<BrowserClientProvider> tokenVerifier,
      Provider<AppInfo> signatureService,
      Provider<CertService2> cryptoService,
      Provider<CertAdapter> certAdapter,
      Provider<CertService> cryptoHelper,
      Provider<DetailProvider> detailProvider) {
    // Because the seven provider types all differ, a misordered argument list fails to compile
    // rather than wiring the wrong field.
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
