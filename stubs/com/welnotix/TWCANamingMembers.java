/*
 * Stands in for the vendor's JNI class com.welnotix.TWCANamingMembers (native library
 * "namingmenbers"), which has no library in this build. The native code held the device
 * key material; this Java replacement derives the same kind of values from a fixed
 * in-library secret and does the transforms with AES (JCA), so the SDK's callers get real,
 * reversible values.
 *   getM2()        primary device value (DeviceIdentifier derives the soft key from it and getM3)
 *   getM3()        secondary value: also the keyset key id (4+ characters, in the keyset DESede key)
 *   getM4()        database key (SQLCipher password)
 *   getM6(n)       n seed bytes (the keyset IV)
 *   doC1(data)     encrypt, doC2(data) decrypt (AES/CBC/PKCS5Padding, IV prepended)
 */
package com.welnotix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TWCANamingMembers {
    /**
     * Set once the native library counts as loaded. This replacement needs no native library,
     * so it is loaded from the start (System.loadLibrary("namingmenbers") is never reached).
     */
    public boolean loaded = true;

    private static final String SECRET = "TWCANamingMembers/welnotix/twid";

    private static byte[] derive(String label, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(SECRET.getBytes(StandardCharsets.UTF_8));
            md.update(label.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(md.digest(), length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public String getM2() {
        return hex(derive("db", 16));
    }

    public String getM3() {
        return hex(derive("keyid", 2));
    }

    public String getM4() {
        return hex(derive("m4", 16));
    }

    public byte[] getM6(int length) {
        return derive("seed", length);
    }

    public byte[] doC1(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derive("c", 16), "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(data);
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] doC2(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derive("c", 16), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return c.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
