package com.welnotix.twid.database.type;

/**
 * How the key password is kept (pwdcached column): not kept, cached for the session, or
 * remembered (stored encrypted).
 */
public enum CsrOptions {
    NO(0),
    CACHE(1),
    REMEMBER(2);

    public final int value;

    CsrOptions(int value) {
        this.value = value;
    }

    public static CsrOptions fromValue(int value) {
        for (CsrOptions o : values()) {
            if (o.value == value) return o;
        }
        return NO;
    }
}
