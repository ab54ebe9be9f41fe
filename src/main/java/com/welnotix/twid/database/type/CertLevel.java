package com.welnotix.twid.database.type;

/**
 * Certificate level list of an app or web row, stored as its text (certlevel / authlevel).
 */
public final class CertLevel {
    private final String text;

    private CertLevel(String text) {
        this.text = text;
    }

    public static CertLevel fromString(String text) {
        if (text == null) return null;
        return new CertLevel(text.trim());
    }

    @Override
    public String toString() {
        return text;
    }
}
