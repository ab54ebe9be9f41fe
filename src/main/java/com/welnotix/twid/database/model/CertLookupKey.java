package com.welnotix.twid.database.model;

/**
 * Key that finds one certificate row.
 */
public interface CertLookupKey {
    String getIssuerDn();

    String getSerialNumber();
}
