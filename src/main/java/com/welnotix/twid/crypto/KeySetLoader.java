/*
 * Recovers an RSA private key in Java from a base64 key set. It decrypts the blob with triple-DES,
 * using a key built from the PIN's SHA-1 and a value from the NativeCrypto that Twid.initialize
 * installs, together with the native seed bytes. It then reads the CRT fields in order and builds
 * the key with KeyFactory.
 */
package com.welnotix.twid.crypto;

import com.welnotix.util.BigIntegers;
import com.welnotix.util.Codecs;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;

public final class KeySetLoader {

	/**
	 * Static so that parsePrivateKey needs no instance; it stays null until Twid.initialize
	 * assigns it.
	 */
	public static NativeCrypto nativeLib;

	public static PrivateKey parsePrivateKey(String keySet, String pin) throws CryptoException {

		if (nativeLib == null)
			throw new IllegalStateException("missing native crypto lib");

		// key data: password hash + key id
		byte[] key = new byte[20 + 4];

		// password
		byte data1_4[] = CryptoUtil.sha1(Codecs.utf8ToBytes(pin));
        // Bytes 0 to 19 hold the PIN hash. Bytes 20 to 23 take the first four bytes of the native
        // secondary value, which must be at least four bytes long in UTF-8 or arraycopy throws.
        System.arraycopy(data1_4, 0, key, 0, 20);

		// key id
		System.arraycopy(Codecs.utf8ToBytes(nativeLib.getSecondaryValue()), 0, key, 20, 4);

		// seed
		byte[] seed = nativeLib.getSeedBytes();

        byte[] encrypted = Codecs.fromBase64(keySet);

        // decrypt
		byte[] plain = CryptoUtil.decryptDesEdeNoPadding(key, seed, encrypted, encrypted.length);

		// 前4byte爲分割標記
		int offset = 5; // 'CATW'
		// The four-byte header selects the layout: TWCA gives offset 0 and CATW gives offset 5.
		// The offset is added to every field length below.
		String splitMark = new String(plain, 0, 4, Charset.forName("UTF-8"));
		if ("TWCA".equals(splitMark)) {
			offset = 0;
		} else if ("CATW".equals(splitMark)) {
			offset = 5;
		} else {
			throw new CryptoException("Invalid KeySet header");
		}

		if (8 > plain.length)
			throw new IllegalArgumentException("source out of bound");

		// key length in bits, big-endian
		int l = (plain[4] << 24) + (plain[5] << 16) + (plain[6] << 8) + plain[7];
		// Example: 2048 bits gives a capacity of 256 bytes, so n and d take 256 + offset bytes
		// each, and each of p, q, dp, dq and qinv takes 128 + offset.
		int capacity = l / 8;

        // Sized for the largest field, n or d, and shared by every conversion below.
        byte[] leadingZero = new byte[capacity + offset];

		// fields follow one another from byte 8 on
		int position = 8;

		// e
		BigInteger e = BigIntegers.toBigInteger(plain, position, offset + 4, leadingZero);
		// position must advance by exactly each field's length, or every later field shifts. e
		// occupies 4 + offset bytes whatever the key length.
		position += offset + 4;

		// n
		BigInteger n = BigIntegers.toBigInteger(plain, position, capacity + offset, leadingZero);
		position += capacity + offset;

		BigInteger p = BigIntegers.toBigInteger(plain, position, capacity / 2 + offset, leadingZero);
		position += capacity / 2 + offset;
		BigInteger q = BigIntegers.toBigInteger(plain, position, capacity / 2 + offset, leadingZero);
		position += capacity / 2 + offset;
		BigInteger dp = BigIntegers.toBigInteger(plain, position, capacity / 2 + offset, leadingZero);
		position += capacity / 2 + offset;
		BigInteger dq = BigIntegers.toBigInteger(plain, position, capacity / 2 + offset, leadingZero);
		position += capacity / 2 + offset;
		BigInteger qinv = BigIntegers.toBigInteger(plain, position, capacity / 2 + offset, leadingZero);
		position += capacity / 2 + offset;
		BigInteger d = BigIntegers.toBigInteger(plain, position, capacity + offset, leadingZero);

		// Fields are read in the order e, n, p, q, dp, dq, qinv, d, but the spec takes the
		// modulus, the public exponent and the private exponent before the CRT values.
		RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, qinv);

        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(spec);
        } catch (Exception e1) {
            // Any KeyFactory failure, such as inconsistent parameters, is reported as a
            // CryptoException without its cause.
            throw new CryptoException("Invalid KeySet key parameters");
        }
    }
}
