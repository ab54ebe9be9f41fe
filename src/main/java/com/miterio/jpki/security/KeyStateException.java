/*
 * Checked SecurityBaseException subtype, sharing that base with CardStateException.
 */
package com.miterio.jpki.security;

public final class KeyStateException extends SecurityBaseException
{
}
