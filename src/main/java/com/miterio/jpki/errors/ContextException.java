/*
 * Unchecked RootCauseException wrapping an exception and capturing its trace text.
 */
package com.miterio.jpki.errors;

public final class ContextException extends RootCauseException
{
    public ContextException(Exception e)
    {
        super(e);
    }
}
