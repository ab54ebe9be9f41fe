/*
 * This checked exception has four constructors that mirror Exception's: message, cause, both, or
 * neither.
 */
package com.welnotix.twid;

/**
 * Checked failure of the TWID SDK.
 */
public class TwidException extends Exception {
    public TwidException() {
    }

    public TwidException(String message) {
        super(message);
    }

    public TwidException(String message, Throwable cause) {
        super(message, cause);
    }

    public TwidException(Throwable cause) {
        super(cause);
    }
}
