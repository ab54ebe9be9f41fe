/*
 * Static helpers for message digests, an XOR of two SHA-256 digests, AES in counter mode and
 * triple DES in CBC mode. All Cipher lookups pass one provider object, loaded by reflection when
 * the class initializes. encrypt writes a random 16-byte IV followed by the AES ciphertext, and
 * decrypt reads that layout back, so the two pair under the same key. Failures become
 * CryptoException, some thrown undeclared through sneakyThrow.
 */
package com.welnotix.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and symmetric cipher helpers.
 */
@SuppressWarnings({ "WeakerAccess" })
public final class CryptoUtil
{
    private static final char[] BASE62_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final int ALPHABET_LENGTH = BASE62_ALPHABET.length;

    // Stays null when the reflective load below fails, with only a line on standard error to show
    // it; every cipher helper passes this value to Cipher.getInstance.
    private static Provider provider= null;
    static {
        try {
            // Loading by class name means the provider library is needed only at run time; any
            // failure, including a missing class, is caught here.
            provider = (Provider)
                    Class.forName("org.spongycastle.jce.provider.BouncyCastleProvider").newInstance();
        } catch (Exception e) {
            System.err.println("error accessing SC provider's name. e: " + e.toString());
        }
    }

    // Returns the 64-byte SHA-512 digest; any failure, such as an unknown algorithm name, is
    // rethrown as CryptoException through sneakyThrow.
    public static byte[] sha512(byte[] bytes) throws CryptoException
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance("SHA512");
            return md.digest(bytes);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doSha256 error", e));
        }
    }

    public static byte[] sha1(byte[] bytes) throws CryptoException
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            return md.digest(bytes);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doSha1 error", e));
        }
    }

    public static byte[] md5(byte[] bytes) throws CryptoException
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(bytes);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doSha1 error", e));
        }
    }

    // Returns the 32-byte digest that xorSha256Bytes indexes directly.
    public static byte[] sha256(byte[] bytes) throws CryptoException
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance("SHA256");
            return md.digest(bytes);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doSha256 error", e));
        }
    }

    // The catch also takes the CryptoException from sha256 and the failure from a null text, so
    // either arrives wrapped in a new CryptoException.
    public static byte[] sha256Of(String text) throws CryptoException
    {
        try
        {
            final byte[] bytes = text.getBytes("UTF-8");
            return sha256(bytes);
        }
        catch (Exception e)
        {
            throw new CryptoException("doSha256 error", e);
        }
    }

    /**
     * XOR the SHA-256 digests of 2 strings, each encoded as UTF-8.
     *
     * @param str1 for turn a bytes array of 256 bits value
     * @param str2 for turn a bytes array of 256 bits value
     * @return the XOR result bytes array contains 256 bits
     */
    public static byte[] xorSha256Strings(String str1, String str2) throws CryptoException
    {
        try
        {
            final byte[] bytes1 = str1.getBytes("UTF-8");
            final byte[] bytes2 = str2.getBytes("UTF-8");
            return xorSha256Bytes(bytes1, bytes2);
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }

    public static byte[] xorSha256Bytes(byte[] bytes1, String str2) throws CryptoException
    {
        try
        {
            final byte[] bytes2 = str2.getBytes("UTF-8");
            // Resolves to the private byte[] overload below, not back to this method.
            return xorSha256Bytes(bytes1, bytes2);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }

    private static byte[] xorSha256Bytes(byte[] bytes1, byte[] bytes2) throws CryptoException
    {
        final byte[] shaBytes1 = sha256(bytes1);
        final byte[] shaBytes2 = sha256(bytes2);
        final byte[] bytes = new byte[32];
        // Both digests are 32 bytes, and XOR is symmetric, so argument order doesn't matter; for
        // example, first bytes 0x3C and 0xA5 give 0x99.
        for (int i = 0; i < 32; ++i)
        {
            bytes[i] = (byte) (shaBytes1[i] ^ shaBytes2[i]);
        }
        return bytes;
    }

    // Encrypts the first length bytes with AES counter mode, which needs no padding, so the result
    // is exactly length bytes; the key must be 16, 24 or 32 bytes and iv 16, or init fails and a
    // CryptoException follows.
    private static byte[] encryptAesCtr(byte[] aesKey, byte[] iv, byte[] bytes, int length) throws CryptoException
    {
        try
        {
            final SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");

            final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding", provider);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            return cipher.doFinal(bytes, 0, length);
        }
        catch (Exception e)
        {
            throw new CryptoException("doAesEnc error", e);
        }
    }

    // Input is read from offset 16, so bytes must be the IV-prefixed array and length at most
    // bytes.length minus 16.
    private static byte[] decryptAesCtr(byte[] aesKey, byte[] iv, byte[] bytes, int length) throws CryptoException
    {
        try
        {
            final SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");

            final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding", provider);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            // skip the 1st block of AES,
            // use prepended IV for simple avoiding the same-IV problem
            return cipher.doFinal(bytes, AES_BLOCK_SIZE, length);
        }
        catch (Exception e)
        {
            throw new CryptoException("doAesDec error", e);
        }
    }

    private static final int AES_BLOCK_SIZE = 16;

    /**
     * Prepend random IV for simple avoiding the same-IV problem.
     */
    public static byte[] encrypt(byte[] key, String message) throws CryptoException
    {
        try
        {
            // generate a random IV
            final byte[] data = message.getBytes("UTF-8");
            // A fresh IV on each call makes two encryptions of one message under one key differ.
            final SecureRandom random = new SecureRandom();
            final byte[] iv = new byte[AES_BLOCK_SIZE];
            random.nextBytes(iv);

            // Example: "hello" is 5 UTF-8 bytes, so encrypted has 5 bytes and output has 21, with
            // the IV in 0 to 15 and the ciphertext in 16 to 20.
            final byte[] encrypted = encryptAesCtr(key, iv, data, data.length);

            // prepend the plain IV for use
            final byte[] output = new byte[encrypted.length + AES_BLOCK_SIZE];
            System.arraycopy(iv, 0, output, 0, AES_BLOCK_SIZE);
            System.arraycopy(encrypted, 0, output, AES_BLOCK_SIZE, encrypted.length);

            return output;
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }

    public static String decrypt(byte[] key, byte[] encrypted) throws CryptoException
    {
        final byte[] iv = new byte[AES_BLOCK_SIZE];  // 16 bytes
        // Needs at least 16 bytes, or this copy throws an index exception rather than
        // CryptoException; for the 21-byte example, decryptAesCtr then reads the 5 bytes at 16 to
        // 20.
        System.arraycopy(encrypted, 0, iv, 0, AES_BLOCK_SIZE);

        // skip the 1st block of AES,
        // use prepended IV for simple avoiding the same-IV problem
        final byte[] decrypted = decryptAesCtr(key, iv, encrypted, encrypted.length - AES_BLOCK_SIZE);
        try
        {
            return new String(decrypted, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }

    // Triple DES in CBC mode with PKCS5 padding, so the output is length rounded up to a multiple
    // of 8, with a full extra block when length is already aligned: 10 bytes give 16, and 16 give
    // 24. iv must be 8 bytes; errors escape as an undeclared CryptoException.
    public static byte[] encryptDesEde(byte[] desKey, byte[] iv, byte[] bytes, int length)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", provider);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            return cipher.doFinal(bytes, 0 , length);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doAesEnc error", e));
        }
    }

    // Reverses encryptDesEde given the same key and iv; length must be a multiple of 8, and the
    // padding, 1 to 8 bytes, is checked and stripped.
    public static byte[] decryptDesEde(byte[] desKey, byte[] iv, byte[] bytes, int length)
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", provider);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            return cipher.doFinal(bytes, 0 , length);
        }
        catch (Exception e)
        {
            throw sneakyThrow(new CryptoException("doDesDec error", e));
        }
    }

    // Keeps the padding: length must be a multiple of 8 and the output has exactly length bytes;
    // unlike the padded pair, this one declares CryptoException.
    public static byte[] decryptDesEdeNoPadding(byte[] desKey, byte[] iv, byte[] bytes, int length) throws CryptoException
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", provider);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            return cipher.doFinal(bytes, 0, length);
        }
        catch (Exception e)
        {
            throw new CryptoException("doDesDec error", e);
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so nothing is checked and the original exception propagates
        // unchanged. T infers as RuntimeException at call sites, which lets methods without a
        // throws clause use it, and the return type lets callers write throw sneakyThrow(...) so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
