package com.welnotix.twid.database;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;

import d.b.b_2;
import f.a.a_2;

/**
 * Every get() builds a new CertStore through the static DatabaseModule method; module is kept but
 * never called.
 */
public final class SessionProvider_Factory implements b_2<CertStore> {
  private final DatabaseModule module;
  private final a_2<DbHelper> databaseProvider;
  private final a_2<CertKeyStore> settingsProvider;
  private final a_2<NativeCrypto> credentialStoreProvider;

  private SessionProvider_Factory(DatabaseModule module,
      a_2<DbHelper> databaseProvider, a_2<CertKeyStore> settingsProvider,
      a_2<NativeCrypto> credentialStoreProvider) {
    // These checks run only with assertions enabled; otherwise a null provider fails later in
    // get().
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
    // settingsProvider supplies CertKeyStore and credentialStoreProvider NativeCrypto, in
    // createSession's parameter order.
    CertStore result = DatabaseModule
        .createSession(databaseProvider.get(), settingsProvider.get(), credentialStoreProvider.get());
    if (result == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static b_2<CertStore> create(DatabaseModule module,
      a_2<DbHelper> databaseProvider, a_2<CertKeyStore> settingsProvider,
      a_2<NativeCrypto> credentialStoreProvider) {
    return new SessionProvider_Factory(module, databaseProvider, settingsProvider, credentialStoreProvider);
  }
}
