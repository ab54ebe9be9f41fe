/*
 * Empty module object passed to the crypto factories; it carries no state.
 */
package com.welnotix.twid.crypto;

public final class CryptoModule {
}
