package com.welnotix.util;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * BigInteger utility methods.
 */
public final class BigIntegers {
	/**
	 * Converts bytes of the input array to a BigInteger.
	 *
	 * @param input input data.
	 * @param offset the byte offset.
	 * @param length bytes to be converted.
	 * @param buffer scratch buffer the bytes are copied into, right-aligned and zero-padded.
	 * @return the converted new BigInteger.
	 */
	public static BigInteger toBigInteger(byte[] input, int offset, int length, byte[] buffer) {
		if (buffer.length < length) {
			throw new IllegalArgumentException("buffer out of bound");
		}
		// Zeroing clears bytes left from earlier calls. The buffer is read as two's complement:
		// 0x80 in 4 bytes is 128, in 1 byte -128.
		Arrays.fill(buffer, (byte) 0);
		System.arraycopy(input, offset, buffer, buffer.length - length, length);
		return new BigInteger(buffer);
	}
}
