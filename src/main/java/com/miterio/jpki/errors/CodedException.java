/*
 * Checked JpkiException created from a message and an int argument.
 */
package com.miterio.jpki.errors;

import com.miterio.jpki.JpkiException;

public final class CodedException extends JpkiException
{
    public CodedException(String msg, int cause)
    {
        super(msg);
    }
}
