package com.welnotix.twid.database.type;

/**
 * Kind of a certificate row (certs.type): a TWID certificate or another company's certificate.
 */
public enum CertType {
    TWID(0),
    OTHER(1);

    public final int value;

    CertType(int value) {
        this.value = value;
    }

    public static CertType fromValue(int value) {
        for (CertType t : values()) {
            if (t.value == value) return t;
        }
        return null;
    }
}
