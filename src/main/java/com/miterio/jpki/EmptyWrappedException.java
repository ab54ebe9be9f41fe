package com.miterio.jpki;

/**
 * Exception without a message.
 */
public final class EmptyWrappedException extends WrappedException
{
    protected EmptyWrappedException()
    {
        super((String)null);
    }
}
