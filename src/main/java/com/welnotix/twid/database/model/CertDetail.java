package com.welnotix.twid.database.model;

/**
 * A certificate as shown to the user for choosing or confirming.
 */
public interface CertDetail {
    long getId();

    String getCom();

    String getIdentifier();

    boolean isLocalAuthEnabled();
}
