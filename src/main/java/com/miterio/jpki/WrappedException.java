/*
 * Unchecked exception that can wrap another exception, copying its message and capturing its stack
 * trace as text at construction. Both printStackTrace overloads print this exception's trace and,
 * when captured text exists, a blank line, a label and that text; toString names the wrapped class
 * instead of this one.
 */
package com.miterio.jpki;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception type always prints the root cause stack, if any.
 */
public class WrappedException extends RuntimeException
{
    public Exception cause;
    public String rootCause;

    public WrappedException(String msg)
    {
        super(msg);
    }

    public WrappedException(Exception e)
    {
        // e must be non-null; the message constructor leaves rootCause null, so nothing extra
        // prints.
        super(e.getMessage());
        cause = e;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintWriter writer = new PrintWriter(baos);
        cause.printStackTrace(writer);
        // PrintWriter buffers output, so without this flush the captured text could be cut short.
        writer.flush();
        rootCause = baos.toString();
    }

    @Override
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if (rootCause != null)
        {
            s.println();
            s.print("Root cause: ");
            s.println(rootCause);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (rootCause != null)
        {
            s.println();
            s.print("Root cause: ");
            s.println(rootCause);
        }
    }

    /**
     * {@inheritDoc}
     * Reports the wrapped exception's class name together with this exception's message.
     */
    @Override
    public String toString()
    {
        if (cause == null)
        {
            return super.toString();
        }
        // Example: wrapping an IOException with message "disk full" gives "java.io.IOException:
        // disk full".
        String s = cause.getClass().getName();
        String message = super.getLocalizedMessage();
        return (message != null) ? (s + ": " + message) : s;
    }
}
