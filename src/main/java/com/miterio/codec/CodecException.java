/*
 * Checked exception type with no members of its own.
 */
package com.miterio.codec;

public final class CodecException extends Exception
{
}
