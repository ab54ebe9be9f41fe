/*
 * Maps the stored webs.state integer to a constant; fromValue scans the constants and returns null
 * for any code but 0 or 1.
 */
package com.welnotix.twid.database.type;

/**
 * State of a web row (webs.state).
 */
public enum WebState {
    DISABLED(0),
    ENABLED(1);

    public final int value;

    WebState(int value) {
        this.value = value;
    }

    public static WebState fromValue(int value) {
        for (WebState s : values()) {
            if (s.value == value) return s;
        }
        return null;
    }
}
