/*
 * Unchecked RootCauseException with a message only, so no root-cause text prints.
 */
package com.miterio.jpki.errors;

public final class MessageException extends RootCauseException
{
    public MessageException(String message)
    {
        super(message);
    }
}
