/*
 * Checked exception for the crypto helpers, built from a message, a cause, or both.
 */
package com.welnotix.crypto;

@SuppressWarnings({ "WeakerAccess" })
public final class CryptoException extends Exception
{
    public CryptoException(String msg)
    {
        super(msg);
    }

    /** constructor appending the error code in hex */
    public CryptoException(String msg, int code)
    {
        // The code prints as unsigned lowercase hex: ("bad", 255) gives "bad: ff", and ("bad", -1)
        // gives "bad: ffffffff".
        super(msg + ": " + Integer.toHexString(code));
    }

    public CryptoException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public CryptoException(Throwable cause)
    {
        super(cause);
    }
}
