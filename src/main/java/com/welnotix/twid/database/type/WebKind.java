/*
 * Maps the stored webs.kind integer to a constant; fromValue scans the constants and returns null
 * for any code but 0 or 1.
 */
package com.welnotix.twid.database.type;

/**
 * Kind of a web row (webs.kind).
 */
public enum WebKind {
    NONE(0),
    WEB(1);

    public final int value;

    WebKind(int value) {
        this.value = value;
    }

    public static WebKind fromValue(int value) {
        for (WebKind k : values()) {
            if (k.value == value) return k;
        }
        return null;
    }
}
