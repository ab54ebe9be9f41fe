package com.welnotix.twid.crypto;

/**
 * Keys derived from the device identity (device-bound) and from the native key values (soft).
 */
public interface CertKeyStore {

    String deviceEncode(String salt);

    byte[] getDeviceBoundPwdCipherKey();

    String deviceDefault();

    String softEncode(String salt);

    byte[] getPwdCipherKey();

    String softDefault();
}
