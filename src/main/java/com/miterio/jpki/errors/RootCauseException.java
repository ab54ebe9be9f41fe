/*
 * Unchecked WrappedException base passing either a message or an exception straight to its
 * constructors.
 */
package com.miterio.jpki.errors;

import com.miterio.jpki.WrappedException;

public class RootCauseException extends WrappedException
{
    public RootCauseException(String msg)
    {
        super(msg);
    }

    public RootCauseException(Exception e)
    {
        super(e);
    }
}
