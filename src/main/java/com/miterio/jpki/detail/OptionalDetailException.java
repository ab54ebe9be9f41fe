/*
 * Checked JpkiDetailException subtype declaring no members of its own.
 */
package com.miterio.jpki.detail;

import com.miterio.jpki.JpkiDetailException;

public final class OptionalDetailException extends JpkiDetailException
{
}
