/*
 * Checked JpkiException subtype with only the implicit default constructor.
 */
package com.miterio.jpki.state;

import com.miterio.jpki.JpkiException;

public final class StatusException extends JpkiException
{
}
