package com.welnotix.twid.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongycastle.util.Arrays;

public class CommonUtil {
		
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(CommonUtil.class);
	
	private CommonUtil() {}
	
	public static int countProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}
	
	/**
	 * An empty collection gives "". Otherwise delim goes only between elements, in iteration
	 * order: [a, 1, b] with "," gives "a,1,b". A null element throws from toString().
	 */
	public static String join(Collection c, String delim) {
		final StringBuilder b;
		Iterator it;
		
		if (c.size() == 0) return "";
		b = new StringBuilder();

		it = c.iterator();
		Object t = it.next();
		while (true) {
			if (t instanceof CharSequence) {
				b.append((CharSequence) t);
			} else {
				b.append(t.toString());
			}
			if (!it.hasNext()) {
				return b.toString();
			}
			t = it.next();
			b.append(delim);
		}
	}
	
	/**
	 * This gives 14 digits in Taipei time whatever the device zone is, e.g. "20240102030405". A
	 * new format is made on every call because SimpleDateFormat is not thread-safe.
	 */
	public static String formatTimestamp(Date d) {
		final SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyyMMddHHmmss",
				Locale.TAIWAN);
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		return fmt.format(d);
	}
	
	/**
	 * Only the shape is checked: one ASCII letter and then nine digits, such as "A123456789". The
	 * length check plus start and end positions make the match cover the whole string.
	 */
	public static boolean isValidNationalId(String s) {
		if (null == s ||
				10 != s.length())
			return false;
		Pattern p = Pattern.compile("[a-zA-Z][0-9]{9}");
		Matcher m = p.matcher(s);
		return m.find() && m.start() == 0 && m.end() == s.length();
	}
	
	public static byte[] cloneBytes(byte[] b) {
		return Arrays.clone(b);
	}

	/**
	 * Get the number of cores available in this device, across all processors.
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	private static int countCpuCores() {
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by digits
					if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
						return true;
					}
					return false;
				}

			});
			return files.length;
		} catch (Exception e) {
			return 1; // Default to return 1 core
		}
	}
	
	/**
	 * Unlike formatTimestamp, this uses the device's default locale and time zone.
	 */
	public static String formatChineseDate(Date d) {
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
		return fmt.format(d);
	}
	
	/**
	 * Characters at indexes 4 to 6 are replaced: "0912345678" becomes "0912***678". Shorter
	 * strings are masked only as far as they reach, and strings of 4 characters or fewer come back
	 * unchanged.
	 */
	public static String maskDigits(String s) {
		if (null == s) return null;
		char[] tmp = s.toCharArray();
		for (int i = 4; i <= 6; ++i) {
			if (i < tmp.length) {
				tmp[i] = '*';
			}
		}
		return new String(tmp);
	}
	
	/**
	 * This is the inverse of formatTimestamp. It reads the same 14-digit Taipei-time layout and
	 * throws ParseException when the start of s does not fit.
	 */
	public static Date parseTimestamp(String s) throws ParseException {
		final SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyyMMddHHmmss",
				Locale.TAIWAN);
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		return fmt.parse(s);
	}

	/**
	 * Rewrite the input string making first letter of each word uppercase.
	 * Will not modify the letters that are not first of a word.
	 * Unicode glyphs counts as a word even though w/o a toUpper equivalent form.
	 * @return Same as input if input is null or empty.
	 */
	public static String capitalizeWords(String s) {
		if (TextUtils.isEmpty(s))
			return s;

		char[] c = s.toCharArray();
		StringBuilder sb = new StringBuilder();
		boolean toUpper = true;
		for (char cc : c) {
			if (toUpper && Character.isLetter(cc)) {
				sb.append(Character.toUpperCase(cc));
				toUpper = false;
			} else {
				// Only whitespace starts a new word. " hello o'neil" becomes " Hello O'neil", and
				// "1abc" becomes "1Abc" because the digit does not use up the pending capital.
				if (Character.isWhitespace(cc)) toUpper = true;
				sb.append(cc);
			}
		}
		return sb.toString();
	}
	
}
