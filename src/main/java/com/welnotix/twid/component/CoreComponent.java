package com.welnotix.twid.component;

import android.content.Context;

import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertServiceFactory;
import com.welnotix.twid.cert.CertServiceImpl;
import com.welnotix.twid.cert.CertServiceModule;
import com.welnotix.twid.cert.CertServiceProvidesFactory;
import com.welnotix.twid.cert.PinVerifier;
import com.welnotix.twid.cert.PinVerifierFactory;
import com.welnotix.twid.crypto.CryptoModule;
import com.welnotix.twid.crypto.CryptoOperations;
import com.welnotix.twid.crypto.CryptoOperationsProvider;
import com.welnotix.twid.crypto.DeviceIdentifierFactory;
import com.welnotix.twid.crypto.KeySetRepositoryProvider;
import com.welnotix.twid.crypto.NativeCryptoProvider;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.DeviceIdentifier;
import com.welnotix.twid.crypto.NativeCrypto;
import com.welnotix.twid.crypto.NativeIdentitySourceImpl;
import com.welnotix.twid.crypto.NativeIdentitySourceFactory;
import com.welnotix.twid.crypto.TwcaCrypto;
import com.welnotix.twid.crypto.TwcaCryptoProvider;
import com.welnotix.twid.client.BrowserClientFactory;
import com.welnotix.twid.client.BrowserClientMembersInjector;
import com.welnotix.twid.client.CertAdapterFactory;
import com.welnotix.twid.client.ClientComponentsFactory;
import com.welnotix.twid.client.ClientComponentsMembersInjector;
import com.welnotix.twid.client.DetailProviderFactory;
import com.welnotix.twid.client.DummyTokenVerifierFactory;
import com.welnotix.twid.client.TaskScheduler;
import com.welnotix.twid.client.TimestampingListenerFactory;
import com.welnotix.twid.client.TwidBrowserClient;
import com.welnotix.twid.client.TwidClientModule;
import com.welnotix.twid.client.TwidCrypto;
import com.welnotix.twid.client.CertCipherAdapter;
import com.welnotix.twid.client.CertCipherAdapterFactory;
import com.welnotix.twid.client.ClientComponents;
import com.welnotix.twid.client.TwidCryptoFactory;
import com.welnotix.twid.client.TwidCryptoMembersInjector;
import com.welnotix.twid.client.DetailProvider;
import com.welnotix.twid.client.DetailRepository;
import com.welnotix.twid.client.DetailRepositoryFactory;
import com.welnotix.twid.client.BrowserClientProvider;
import com.welnotix.twid.client.CertAdapter;
import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseModule;
import com.welnotix.twid.database.DatabaseProvider_Factory;
import com.welnotix.twid.database.DbHelper;
import com.welnotix.twid.database.SessionProvider_Factory;

public final class CoreComponent implements TwidComponent {
  private f.a.a_2<AppInfo> configProvider;

  private f.a.a_2<NativeCrypto> keySetRepositoryProvider;

  private f.a.a_2<CertStore> browserSessionProvider;

  private f.a.a_2<CryptoOperations> cryptoOperationsProvider;

  private d.a_2<TwidBrowserClient> browserClientFactory;

  private f.a.a_2<TwidBrowserClient> browserClientProvider;

  private f.a.a_2<ClientComponents> clientSessionProvider;

  private f.a.a_2<Context> contextProvider;

  private f.a.a_2<AppInfoImpl> appInfoProvider;

  private f.a.a_2<NativeIdentitySourceImpl> clockProvider;

  private f.a.a_2<DeviceIdentifier> keySetRepositoryFactory;

  private f.a.a_2<CertKeyStore> keySetStoreProvider;

  private f.a.a_2<DbHelper> sessionManagerProvider;

  private f.a.a_2<TwcaCrypto> cryptoProvider;

  private f.a.a_2<TaskScheduler> clientComponentProvider;

  private f.a.a_2<BrowserClientProvider> clientConfigProvider;

  private f.a.a_2<PinVerifier> tokenRepositoryProvider;

  private f.a.a_2<CertCipherAdapter> clientTokenProvider;

  private f.a.a_2<CertAdapter> clientRequestProvider;

  private f.a.a_2<CertServiceImpl> tokenServiceProvider;

  private f.a.a_2<CertService> requestValidatorProvider;

  private f.a.a_2<DetailRepository> localeProvider;

  private f.a.a_2<DetailProvider> sessionProvider;

  private d.a_2<TwidCrypto> twidCryptoFactory;

  private f.a.a_2<TwidCrypto> twidCryptoProvider;

  private d.a_2<ClientComponents> clientSessionFactory;

  @SuppressWarnings("unchecked")
  private CoreComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public CoreComponent(Builder builder, byte unused) {
    this(builder);
  }

  public static Builder newBuilder() {
    return new Builder((byte) 0);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider = d.b.a_2.a(ContextProvider.create(builder.appModule));

    this.appInfoProvider = d.b.a_2.a(AppInfoProvider.create(contextProvider));

    this.configProvider = d.b.a_2.a(ConfigProvider.create(builder.appModule, appInfoProvider));

    this.clockProvider = d.b.a_2.a(NativeIdentitySourceFactory.getInstance());

    this.keySetRepositoryProvider = d.b.a_2.a(NativeCryptoProvider.create(builder.cryptoModule, clockProvider));

    this.keySetRepositoryFactory = d.b.a_2.a(DeviceIdentifierFactory.create(contextProvider, keySetRepositoryProvider));

    this.keySetStoreProvider = d.b.a_2.a(KeySetRepositoryProvider.create(builder.cryptoModule, keySetRepositoryFactory));

    this.sessionManagerProvider = d.b.a_2.a(DatabaseProvider_Factory.create(builder.settingsModule, contextProvider, keySetRepositoryProvider, keySetStoreProvider));

    this.browserSessionProvider = d.b.a_2.a(SessionProvider_Factory.create(builder.settingsModule, sessionManagerProvider, keySetStoreProvider, keySetRepositoryProvider));

    this.cryptoProvider = d.b.a_2.a(TwcaCryptoProvider.create(contextProvider));

    this.cryptoOperationsProvider = d.b.a_2.a(CryptoOperationsProvider.create(builder.cryptoModule, cryptoProvider));

    this.clientComponentProvider = d.b.a_2.a(TimestampingListenerFactory.create(builder.browserModule));

    this.clientConfigProvider = d.b.a_2.a(DummyTokenVerifierFactory.create(builder.browserModule));

    this.tokenRepositoryProvider = d.b.a_2.a(PinVerifierFactory.create(configProvider, browserSessionProvider, keySetStoreProvider));

    this.clientTokenProvider = d.b.a_2.a(CertCipherAdapterFactory.create(browserSessionProvider));

    this.clientRequestProvider = d.b.a_2.a(CertAdapterFactory.create(builder.browserModule, clientTokenProvider));

    this.tokenServiceProvider = d.b.a_2.a(CertServiceFactory.create(keySetStoreProvider, browserSessionProvider, tokenRepositoryProvider));

    this.requestValidatorProvider = d.b.a_2.a(CertServiceProvidesFactory.provideCertService(builder.cryptoSettings, tokenServiceProvider));

    this.localeProvider = d.b.a_2.a(DetailRepositoryFactory.create(contextProvider));

    this.sessionProvider = d.b.a_2.a(DetailProviderFactory.create(builder.browserModule, localeProvider));


      this.twidCryptoFactory = TwidCryptoMembersInjector.create(clientComponentProvider, clientConfigProvider, configProvider, tokenRepositoryProvider, clientRequestProvider, requestValidatorProvider, sessionProvider);

      this.twidCryptoProvider = TwidCryptoFactory.create(twidCryptoFactory);


      this.browserClientFactory = BrowserClientMembersInjector.create(clientComponentProvider, clientConfigProvider, configProvider, tokenRepositoryProvider, clientRequestProvider, requestValidatorProvider, sessionProvider, twidCryptoProvider);

      this.browserClientProvider = BrowserClientFactory.create(browserClientFactory);


    this.clientSessionFactory = ClientComponentsMembersInjector.create(tokenRepositoryProvider, sessionProvider);



      this.clientSessionProvider = ClientComponentsFactory.create(clientSessionFactory);

  }

  @Override
  public AppInfo getAppInfo() {
    return configProvider.get();
  }

  @Override
  public NativeCrypto getKeySetRepository() {
    return keySetRepositoryProvider.get();
  }

  @Override
  public CertStore getCoreSettings() {
    return browserSessionProvider.get();
  }

  @Override
  public CryptoOperations getCryptoOperations() {
    return cryptoOperationsProvider.get();
  }

  @Override
  public TwidBrowserClient getBrowserClient() {
    return browserClientProvider.get();
  }

  @Override
  public TwidCrypto getTwidCrypto() {
      return twidCryptoProvider.get();
  }


  public static final class Builder {
    public AppModule appModule;

    public CryptoModule cryptoModule;

    public DatabaseModule settingsModule;

    public TwidClientModule browserModule;

    public CertServiceModule cryptoSettings;


    private Builder() {
    }

    public Builder(byte unused) {
      this();
    }
  }
}
