/*
 * Checked CertificateBaseException subtype with no members of its own.
 */
package com.miterio.jpki.security;

public final class KeyUsageException extends CertificateBaseException
{
}
