/*
 * Each holder creates its own Spongy Castle BouncyCastleProvider; the static instance field stays
 * null until some caller assigns it.
 */
package com.welnotix.twid.crypto;

import java.security.Provider;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class CryptoProviderHolder {
    public static CryptoProviderHolder instance;

    public Provider provider = new BouncyCastleProvider();

    public CryptoProviderHolder() {
    }
}
