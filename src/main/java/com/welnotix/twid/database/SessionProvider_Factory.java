/*
 * Dagger factory that builds a new CertStore on each get() call from a DbHelper, a CertKeyStore
 * and a NativeCrypto drawn from its providers. DatabaseModule.createSession is static, so the
 * stored module is not used to produce the result. Instances come only from create(), since the
 * constructor is private.
 */
package com.welnotix.twid.database;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionProvider_Factory implements Factory<CertStore> {
  private final DatabaseModule module;
  private final Provider<DbHelper> databaseProvider;
  private final Provider<CertKeyStore> settingsProvider;
  private final Provider<NativeCrypto> credentialStoreProvider;

  private SessionProvider_Factory(DatabaseModule module,
      Provider<DbHelper> databaseProvider, Provider<CertKeyStore> settingsProvider,
      Provider<NativeCrypto> credentialStoreProvider) {
    // These null checks run only when assertions are enabled. Otherwise a null provider is stored
    // and fails with a NullPointerException once get() calls it.
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
  }

  @Override
  public CertStore get() {
    // The arguments follow createSession's parameter order (DbHelper, CertKeyStore, NativeCrypto),
    // which differs from the order of the fields. Swapping the last two would not compile, because
    // their types differ.
    CertStore result = DatabaseModule
        .createSession(databaseProvider.get(), settingsProvider.get(), credentialStoreProvider.get());
    // Enforces Dagger's rule that a provider not marked @Nullable never returns null.
    if (result == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<CertStore> create(DatabaseModule module,
      Provider<DbHelper> databaseProvider, Provider<CertKeyStore> settingsProvider,
      Provider<NativeCrypto> credentialStoreProvider) {
    return new SessionProvider_Factory(module, databaseProvider, settingsProvider, credentialStoreProvider);
  }
}
