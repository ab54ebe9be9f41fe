/*
 * Checked SecurityBaseException subtype, catchable together with KeyStateException through that
 * base.
 */
package com.miterio.jpki.security;

public final class CardStateException extends SecurityBaseException
{
}
