/*
 * Checked base shared by CertificateStateException and KeyUsageException, letting callers catch
 * both.
 */
package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

public class CertificateBaseException extends GeneralSecurityException
{
}
