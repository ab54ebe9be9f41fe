/*
 * Read-only view of the shared components that Twid hands out: app settings, certificate store,
 * crypto operations, native crypto and the two client objects.
 */
package com.welnotix.twid.component;

import com.welnotix.twid.client.TwidBrowserClient;
import com.welnotix.twid.client.TwidCrypto;
import com.welnotix.twid.crypto.CryptoOperations;
import com.welnotix.twid.crypto.NativeCrypto;
import com.welnotix.twid.database.CertStore;

public interface TwidAccessor {

    AppInfo getAppInfo();

    CertStore getCoreSettings();

    CryptoOperations getCryptoOperations();

    NativeCrypto getKeySetRepository();

    TwidBrowserClient getBrowserClient();

    TwidCrypto getTwidCrypto();

}
