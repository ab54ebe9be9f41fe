package com.welnotix.twid.client;

/**
 * Verifies the server token before a signer is selected.
 */
public interface BrowserClientProvider {
    boolean verify();
}
