package com.welnotix.twid.database.model;

/**
 * A TWID certificate, shown with its issuer and registration authority.
 */
public class CertDetailWithIssuer extends CertDetailBase {
    public String issuer;
    public String ra;

    @Override
    public String getCom() {
        return issuer;
    }
}
