/*
 * The provider is added under its own name. The synchronized null check keeps repeated or
 * concurrent calls from registering it twice.
 */
package com.welnotix.common.crypto;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Registers the spongycastle ("SC") JCA provider once.
 */
public final class CryptoInit {

    public static synchronized void init() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
