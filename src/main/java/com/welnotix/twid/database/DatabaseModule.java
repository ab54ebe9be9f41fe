/*
 * Static builders used by the Dagger factories in this package. createDatabase prepares the
 * SQLCipher library and then builds a DbHelper. createSession wraps a DbHelper, key store and
 * crypto object in a CertStore.
 */
package com.welnotix.twid.database;

import android.content.Context;

import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseModule {

  private static final Logger LOG = LoggerFactory.getLogger(DatabaseModule.class);

  public static DbHelper createDatabase(Context context, NativeCrypto crypto, CertKeyStore keyStore) {
    // SQLCipher's native libraries must be loaded before any encrypted database is opened, so this
    // runs before DbHelper is constructed.
    SQLiteDatabase.loadLibs(context);
    return new DbHelper(context, crypto, keyStore);
  }

  public static CertStore createSession(DbHelper dbHelper, CertKeyStore keyStore,
      NativeCrypto nativeCrypto) {
    return new CertStore(dbHelper, keyStore, nativeCrypto);
  }

}
