/*
 * Checked CertificateBaseException subtype, caught together with KeyUsageException through that
 * base.
 */
package com.miterio.jpki.security;

public final class CertificateStateException extends CertificateBaseException
{
}
