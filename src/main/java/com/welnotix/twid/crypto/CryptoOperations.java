/*
 * Contract for key set operations, where a key set is a string opened with a PIN. The operations
 * generate a key set with its CSR, import an issued certificate, sign a hash, check or change the
 * PIN, and verify a signature against a certificate. Methods that produce a key set return the new
 * string.
 */
package com.welnotix.twid.crypto;

import com.welnotix.crypto.CryptoException;

public interface CryptoOperations {

	/**
	 * 驗證簽章值
	 */
	boolean verifySignature(String cert, byte[] bytes, String signature,
			HashOptions options) throws CryptoException;

	/**
	 * 載入新的憑證與keyset
	 */
	String importCert(String keySet, String pin, String certificate) throws CryptoException;

    /**
     * 依原本keyset產生簽章值
     */
    String signHash(String keySet, String pin, byte[] bytes) throws CryptoException;

    /**
     * 產生新keyset與對應CSR
     */
    CsrResult generateCsr(int keyLen, String commonName, String pin)
            throws CryptoException;

	/**
	 * 驗證keyset與pin碼
	 */
	boolean checkKeyPair(String keySet, String pin);

    /**
     * 變更keyset的pin碼
     */
    String changePin(String keySet, String oldPin, String pin)
            throws CryptoException;
}
