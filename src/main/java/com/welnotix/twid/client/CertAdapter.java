package com.welnotix.twid.client;

/**
 * Gives the device id kept for a company and user pair.
 */
public interface CertAdapter {
    String encrypt(String comNo, String userId);
}
