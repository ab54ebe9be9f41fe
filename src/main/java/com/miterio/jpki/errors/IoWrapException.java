/*
 * Unchecked RootCauseException that wraps an exception, keeping its trace as text.
 */
package com.miterio.jpki.errors;

public final class IoWrapException extends RootCauseException
{
    public IoWrapException(Exception e)
    {
        super(e);
    }
}
