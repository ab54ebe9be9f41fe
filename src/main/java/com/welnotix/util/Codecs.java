/*
 * Static helpers converting between strings, byte arrays, Base64 and hex. A failed charset lookup
 * raises AssertionError, and Base64 goes through Android's codec without line wrapping on output.
 */
package com.welnotix.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Codecs {
	public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	
	public static String bytesToUtf8(byte[] data)
	{
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static byte[] utf8ToBytes(String data)
	{
		try {
			return data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static String toBase64(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] fromBase64(String str)
	{
		return Base64.decode(str, Base64.DEFAULT);
	}

	/**
	 * Maps a hex digit character to its value: '0'-'9' and 'a'-'f' are checked, and anything else
	 * is computed as if it were 'A'-'F', e.g. 'C' (67) gives 67-65+10 = 12.
	 */
	private static int hexValue(int data)
	{
		if ((48 <= data) && (data <= 57)) {
			return data - 48;
		}
		if ((97 <= data) && (data <= 102)) {
			return data - 97 + 10;
		}
		return data - 65 + 10;
	}

	private static char[] bytesToHex(byte[] data)
	{
		char[] results = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "FF" rather than
			// a negative table index.
			int val = data[i] & 0xFF;
			int idx = 2 * i;
			results[idx] = HEX_DIGITS[(val >>> 4)];
			results[(idx + 1)] = HEX_DIGITS[(val & 0xF)];
		}
		return results;
	}

	public static byte[] toBig5Bytes(String str)
	{
		try
		{
			return str.getBytes("BIG5");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError(e);
		}
	}

	public static String toHexString(byte[] data)
	{
		return new String(bytesToHex(data));
	}

	public static byte[] toUtf16LeBytes(String str)
	{
		try
		{
			return str.getBytes("UTF-16LE");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError(e);
		}
	}

	public static byte[] fromHex(String str)
	{
		// Two characters make each byte, and with an odd length the last character is ignored
		// because the loop stops before it, e.g. "ABC" yields the one byte 0xAB.
		byte[] output = new byte[str.length() / 2];
		char[] data = str.toCharArray();
		for (int i = 0; i < (data.length - 1); i += 2)
		{
			int idx = i / 2;
			output[idx] = ((byte)(hexValue(data[i]) << 4));
			output[idx] += hexValue(data[(i + 1)]);
		}
		return output;
	}
}
