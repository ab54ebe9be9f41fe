package com.welnotix.twid.crypto;

/**
 * Keys derived from the device identity (device-bound) and from the native key values (soft).
 */
public interface CertKeyStore {

    String deriveId(String salt);

    byte[] getIdBytes();

    String getId();

    String deriveKey(String salt);

    byte[] getKeyBytes();

    String getKeyHash();
}
