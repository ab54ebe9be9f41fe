/*
 * Checked GeneralSecurityException subtype with only the implicit default constructor.
 */
package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

public final class TokenSecurityException extends GeneralSecurityException
{
}
