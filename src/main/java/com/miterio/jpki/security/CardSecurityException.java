/*
 * GeneralSecurityException subtype identified only by its type; it declares no members.
 */
package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

public final class CardSecurityException extends GeneralSecurityException
{
}
