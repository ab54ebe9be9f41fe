package com.welnotix.twid.database.type;

/**
 * State of a certificate row (certs.state). The values are stored in the database.
 */
public enum CertState implements Joinable {
    ACTIVE(0),
    DELETED(1),
    NOCERT(2),
    REVOKED(3),
    LOCKED(4),
    ERASED(5),
    EXPIRED(6),
    IRREVERSIBLE(7);

    public final int value;

    CertState(int value) {
        this.value = value;
    }

    @Override
    public int getCode() {
        return value;
    }

    public static CertState fromCode(int code) {
        for (CertState s : values()) {
            if (s.value == code) return s;
        }
        return null;
    }
}
