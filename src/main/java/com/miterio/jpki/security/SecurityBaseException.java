/*
 * Checked base shared by CardStateException and KeyStateException, so both can be caught together.
 */
package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

public class SecurityBaseException extends GeneralSecurityException
{
}
