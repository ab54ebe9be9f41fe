/*
 * Pair returned by generateCsr: the new key set string and its CSR.
 */
package com.welnotix.twid.crypto;

public final class CsrResult {
    public String keySet;
    public String csr;
}
