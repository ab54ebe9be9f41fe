package com.welnotix.twid.crypto;

/**
 * Device values and transforms of the native identity library.
 */
public interface NativeCrypto {

    String getPrimaryValue();

    byte[] transformPrimary(byte[] data);

    String getSecondaryValue();

    byte[] transformSecondary(byte[] data);

    String getDbKey();

    byte[] getSeedBytes();
}
