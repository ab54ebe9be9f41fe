/*
 * Dagger factory that builds a DbHelper on each get() call. It takes a Context, a NativeCrypto and
 * a CertKeyStore from its three providers and passes them to DatabaseModule.createDatabase.
 * Because that method is static, the stored module instance does not affect the result. Instances
 * come only from create(), since the constructor is private.
 */
package com.welnotix.twid.database;

import android.content.Context;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DatabaseProvider_Factory implements Factory<DbHelper> {
  private final DatabaseModule module;
  private final Provider<Context> contextProvider;
  private final Provider<NativeCrypto> credentialStoreProvider;
  private final Provider<CertKeyStore> settingsProvider;

  private DatabaseProvider_Factory(DatabaseModule module,
      Provider<Context> contextProvider, Provider<NativeCrypto> credentialStoreProvider,
      Provider<CertKeyStore> settingsProvider) {
    // These null checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and get() throws a NullPointerException when it dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DbHelper get() {
    DbHelper result = DatabaseModule
        .createDatabase(contextProvider.get(), credentialStoreProvider.get(), settingsProvider.get());
    // Enforces Dagger's rule that a provider not marked @Nullable never yields null. The exception
    // names the contract that was broken rather than failing later at the injection site.
    if (result == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<DbHelper> create(DatabaseModule module,
      Provider<Context> contextProvider, Provider<NativeCrypto> credentialStoreProvider,
      Provider<CertKeyStore> settingsProvider) {
    return new DatabaseProvider_Factory(module, contextProvider, credentialStoreProvider, settingsProvider);
  }
}
