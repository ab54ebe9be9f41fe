package com.welnotix.twid.database.model;

/**
 * Finds a certificate by its serial number and, when given, its issuer DN.
 */
public final class IssuerSerialLookupKey implements CertLookupKey {
    private final String serialNumber;
    private final String issuerDn;

    public IssuerSerialLookupKey(String serialNumber, String issuerDn) {
        this.serialNumber = serialNumber;
        this.issuerDn = issuerDn;
    }

    @Override
    public String getIssuerDn() {
        return issuerDn;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }
}
