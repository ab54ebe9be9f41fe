/*
 * This unchecked exception takes a message, a cause, or both; unlike the checked one, it has no
 * no-argument constructor.
 */
package com.welnotix.twid;

/**
 * Unchecked failure of the TWID SDK.
 */
public class TwidRuntimeException extends RuntimeException {
    public TwidRuntimeException(String message) {
        super(message);
    }

    public TwidRuntimeException(Throwable cause) {
        super(cause);
    }

    public TwidRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
