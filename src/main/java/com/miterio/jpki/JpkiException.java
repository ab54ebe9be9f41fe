/*
 * Checked base exception for this package's hierarchy; each override ends in the inherited
 * Exception behaviour, so printing and toString match a plain Exception.
 */
package com.miterio.jpki;

import java.io.PrintStream;
import java.io.PrintWriter;

public class JpkiException extends Exception
{
    public JpkiException()
    {
    }

    public JpkiException(String msg)
    {
        super(msg);
    }

    @Override
    public void printStackTrace()
    {
        // Routes through the PrintStream overload, so a subclass overriding that one also changes
        // this.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
