/*
 * JpkiException subtype with only no-argument and message constructors, both delegating upward.
 */
package com.miterio.jpki;

public class JpkiDetailException extends JpkiException
{
    public JpkiDetailException()
    {
    }

    public JpkiDetailException(String msg)
    {
        super(msg);
    }
}
