/*
 * Dagger component that builds the object graph behind TwidAccessor. The constructor runs
 * initialize once, which chains factories fed by the Builder's five modules. Context feeds
 * AppInfo, native crypto, the device identifier and the key store; these feed the database and the
 * CertStore, which in turn feed PIN verification, the cert services and the client objects. Most
 * providers are wrapped in DoubleCheck, so each creates one shared instance lazily on first get.
 * The public getters only call get on the matching provider, so nothing is built until a getter or
 * a dependent provider asks for it.
 */
package com.welnotix.twid.component;

import android.content.Context;

import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertServiceFactory;
import com.welnotix.twid.cert.CertServiceImpl;
import com.welnotix.twid.cert.CertServiceModule;
import com.welnotix.twid.cert.CertServiceProvidesFactory;
import com.welnotix.twid.cert.CertService2;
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
  private javax.inject.Provider<AppInfo> configProvider;

  /**
   * The shared NativeCrypto, which Twid.initialize also hands to KeySetLoader.
   */
  private javax.inject.Provider<NativeCrypto> keySetRepositoryProvider;

  /**
   * The shared CertStore, which getCoreSettings returns.
   */
  private javax.inject.Provider<CertStore> browserSessionProvider;

  private javax.inject.Provider<CryptoOperations> cryptoOperationsProvider;

  /**
   * Members injector that fills a TwidBrowserClient's fields; it is used only to build
   * browserClientProvider.
   */
  private dagger.MembersInjector<TwidBrowserClient> browserClientFactory;

  private javax.inject.Provider<TwidBrowserClient> browserClientProvider;

  private javax.inject.Provider<ClientComponents> clientSessionProvider;

  private javax.inject.Provider<Context> contextProvider;

  private javax.inject.Provider<AppInfoImpl> appInfoProvider;

  /**
   * Identity source instance that backs the NativeCrypto provider.
   */
  private javax.inject.Provider<NativeIdentitySourceImpl> clockProvider;

  private javax.inject.Provider<DeviceIdentifier> keySetRepositoryFactory;

  private javax.inject.Provider<CertKeyStore> keySetStoreProvider;

  private javax.inject.Provider<DbHelper> sessionManagerProvider;

  private javax.inject.Provider<TwcaCrypto> cryptoProvider;

  private javax.inject.Provider<TaskScheduler> clientComponentProvider;

  private javax.inject.Provider<BrowserClientProvider> clientConfigProvider;

  private javax.inject.Provider<CertService2> tokenRepositoryProvider;

  private javax.inject.Provider<CertCipherAdapter> clientTokenProvider;

  private javax.inject.Provider<CertAdapter> clientRequestProvider;

  private javax.inject.Provider<CertServiceImpl> tokenServiceProvider;

  private javax.inject.Provider<CertService> requestValidatorProvider;

  private javax.inject.Provider<DetailRepository> localeProvider;

  private javax.inject.Provider<DetailProvider> sessionProvider;

  private dagger.MembersInjector<TwidCrypto> twidCryptoFactory;

  private javax.inject.Provider<TwidCrypto> twidCryptoProvider;

  private dagger.MembersInjector<ClientComponents> clientSessionFactory;

  @SuppressWarnings("unchecked")
  private CoreComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point used by Twid.createComponent; the byte argument only selects this overload over
   * the private constructor.
   */
  public CoreComponent(Builder builder, byte unused) {
    this(builder);
  }

  /**
   * Returns an empty Builder whose module fields are all null until the caller fills them, as
   * Twid.createComponent does.
   */
  public static Builder newBuilder() {
    return new Builder((byte) 0);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Built first because most later factories take contextProvider. Each provider must be
    // assigned before any factory that takes it, or that factory would capture a null provider.
    this.contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(builder.appModule));

    this.appInfoProvider = dagger.internal.DoubleCheck.provider(AppInfoProvider.create(contextProvider));

    // Receives the same cached appInfoProvider, so getAppInfo always returns the single
    // AppInfoImpl built from the context.
    this.configProvider = dagger.internal.DoubleCheck.provider(ConfigProvider.create(builder.appModule, appInfoProvider));

    this.clockProvider = dagger.internal.DoubleCheck.provider(NativeIdentitySourceFactory.getInstance());

    // Native crypto is the root of the key path: the device identifier, the key store, the
    // database helper and the CertStore below all depend on it.
    this.keySetRepositoryProvider = dagger.internal.DoubleCheck.provider(NativeCryptoProvider.create(builder.cryptoModule, clockProvider));

    this.keySetRepositoryFactory = dagger.internal.DoubleCheck.provider(DeviceIdentifierFactory.create(contextProvider, keySetRepositoryProvider));

    // The CertKeyStore is the DeviceIdentifier instance itself, exposed through
    // KeySetRepositoryProvider.
    this.keySetStoreProvider = dagger.internal.DoubleCheck.provider(KeySetRepositoryProvider.create(builder.cryptoModule, keySetRepositoryFactory));

    this.sessionManagerProvider = dagger.internal.DoubleCheck.provider(DatabaseProvider_Factory.create(builder.settingsModule, contextProvider, keySetRepositoryProvider, keySetStoreProvider));

    this.browserSessionProvider = dagger.internal.DoubleCheck.provider(SessionProvider_Factory.create(builder.settingsModule, sessionManagerProvider, keySetStoreProvider, keySetRepositoryProvider));

    // TwcaCrypto loads the native library in its constructor, so the first get on this provider
    // may throw TwidRuntimeException.
    this.cryptoProvider = dagger.internal.DoubleCheck.provider(TwcaCryptoProvider.create(contextProvider));

    // Exposes that same TwcaCrypto as CryptoOperations.
    this.cryptoOperationsProvider = dagger.internal.DoubleCheck.provider(CryptoOperationsProvider.create(builder.cryptoModule, cryptoProvider));

    this.clientComponentProvider = dagger.internal.DoubleCheck.provider(TimestampingListenerFactory.create(builder.browserModule));

    this.clientConfigProvider = dagger.internal.DoubleCheck.provider(DummyTokenVerifierFactory.create(builder.browserModule));

    // PinVerifierFactory takes AppInfo, the CertStore and the key store, so all three must already
    // be assigned.
    this.tokenRepositoryProvider = dagger.internal.DoubleCheck.provider(PinVerifierFactory.create(configProvider, browserSessionProvider, keySetStoreProvider));

    this.clientTokenProvider = dagger.internal.DoubleCheck.provider(CertCipherAdapterFactory.create(browserSessionProvider));

    this.clientRequestProvider = dagger.internal.DoubleCheck.provider(CertAdapterFactory.create(builder.browserModule, clientTokenProvider));

    // CertServiceImpl needs the key store, the CertStore and the CertService2 from the PIN
    // verifier above.
    this.tokenServiceProvider = dagger.internal.DoubleCheck.provider(CertServiceFactory.create(keySetStoreProvider, browserSessionProvider, tokenRepositoryProvider));

    // The CertService comes from CertServiceModule wrapping the CertServiceImpl provider.
    this.requestValidatorProvider = dagger.internal.DoubleCheck.provider(CertServiceProvidesFactory.provideCertService(builder.cryptoSettings, tokenServiceProvider));

    this.localeProvider = dagger.internal.DoubleCheck.provider(DetailRepositoryFactory.create(contextProvider));

    this.sessionProvider = dagger.internal.DoubleCheck.provider(DetailProviderFactory.create(builder.browserModule, localeProvider));


      // Unlike the providers above, the TwidCrypto and TwidBrowserClient chains are not wrapped in
      // DoubleCheck.
      this.twidCryptoFactory = TwidCryptoMembersInjector.create(clientComponentProvider, clientConfigProvider, configProvider, tokenRepositoryProvider, clientRequestProvider, requestValidatorProvider, sessionProvider);

      this.twidCryptoProvider = TwidCryptoFactory.create(twidCryptoFactory);


      // The browser client injector also receives twidCryptoProvider, so the TwidCrypto chain has
      // to be set up before it.
      this.browserClientFactory = BrowserClientMembersInjector.create(clientComponentProvider, clientConfigProvider, configProvider, tokenRepositoryProvider, clientRequestProvider, requestValidatorProvider, sessionProvider, twidCryptoProvider);

      this.browserClientProvider = BrowserClientFactory.create(browserClientFactory);


    this.clientSessionFactory = ClientComponentsMembersInjector.create(tokenRepositoryProvider, sessionProvider);



      this.clientSessionProvider = ClientComponentsFactory.create(clientSessionFactory);

  }

  @Override
  public AppInfo getAppInfo() {
    // Returns the cached AppInfoImpl; the first call builds it from the context and reads its
    // resources.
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


  /**
   * Holds the modules that initialize passes straight to the factories; Twid.createComponent fills
   * every field before the component is built.
   */
  public static final class Builder {
    public AppModule appModule;

    public CryptoModule cryptoModule;

    public DatabaseModule settingsModule;

    public TwidClientModule browserModule;

    public CertServiceModule cryptoSettings;


    private Builder() {
    }

    /**
     * Constructor for callers outside the class; the byte argument only distinguishes it from the
     * private one.
     */
    public Builder(byte unused) {
      this();
    }
  }
}
