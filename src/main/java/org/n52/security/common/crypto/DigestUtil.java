/*
 * Helpers to compute message digests, render them as lowercase hex and check hex or byte digests
 * by length and form. Text input is encoded as UTF-8 before hashing, and
 * calculateAndTestForEquality chains calculateDigestOf, digestToCharArray and areEqualDigests.
 * Unknown algorithm names surface as IllegalArgumentException from getMessageDigest, which the
 * overloads taking an algorithm name reach.
 */
package org.n52.security.common.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public final class DigestUtil
{	
	private static final char[] HEX_CHARS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Matches one or more pairs of hex digits in either case, so an empty string never matches and
	 * an odd count such as abc fails.
	 */
	private static final Pattern BYTE_HEX_PATTERN = Pattern.compile("^(?:(?:\\d|[abcdefABCDEF]){2})+$");

	private DigestUtil() {}

	
	public static MessageDigest getMessageDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("algorithm '" + algorithm + "' not found: " + e, e);
		}
	}
	
	/**
	 * Compares case-insensitively so upper-case input matches the lowercase output of
	 * digestToCharArray; two nulls are equal through the reference check, one null is not.
	 */
	public static boolean areEqualDigests(char[] a, char[] b) {
		// if references are identical then it is a valid digest
		if (a == b) {
			return true;
		}

		if (a == null || b == null) {
			return false;
		}

		// digest must have the same length
		if (a.length != b.length) {
			return false;
		}

		for (int i = 0; i < a.length; i++) {
			if (Character.toUpperCase(a[i]) != Character.toUpperCase(b[i])) {
				return false;
			}
		}
		return true;
	}

	public static String digestToString(byte[] digest) {
		return new String(digestToCharArray(digest));
	}

	public static char[] digestToCharArray(byte[] digest) {
		int digestLength = digest.length;
		char[] digestAsChars = new char[digestLength << 1];
		int j = 0;
		for (int i = 0; i < digestLength; i++) {
			// Masking with 0xF0 before the unsigned shift keeps a negative byte from
			// sign-extending: for -1 (0xFF), 0xF0 & -1 is 0xF0, and >>> 4 gives 15, so both chars
			// are f; for 0x3C the output is 3c.
			digestAsChars[j++] = HEX_CHARS_LOWER[(0xF0 & digest[i]) >>> 4];
			digestAsChars[j++] = HEX_CHARS_LOWER[0x0F & digest[i]];
		}

		return digestAsChars;
	}

	
	public static boolean isDigestOf(byte[] digest, int expectedSize) {
		return digest.length == expectedSize;
	}
	
	public static boolean isDigestOf(char[] digest, int expectedSize) {
		// A hex digest holds two chars per byte, so a 32-byte SHA-256 digest needs exactly 64
		// chars.
		return digest.length == expectedSize << 1 && BYTE_HEX_PATTERN.matcher(new String(digest)).matches();
	}
	
	public static boolean isDigestOf(String digest, int expectedSize) {
		return digest.length() == expectedSize << 1 && BYTE_HEX_PATTERN.matcher(digest).matches();
	}

	public static boolean isDigestOf(byte[] digest, MessageDigest algorithm) {
		return isDigestOf(digest, algorithm.getDigestLength());
	}

	public static boolean isDigestOf(char[] digest, MessageDigest algorithm) {
		return isDigestOf(digest, algorithm.getDigestLength());
	}

	public static boolean isDigestOf(String digest, MessageDigest algorithm) {
		return isDigestOf(digest, algorithm.getDigestLength());
	}

	public static boolean isDigestOf(byte[] digest, String algorithm) {
		return isDigestOf(digest, getMessageDigest(algorithm).getDigestLength());
	}

	public static boolean isDigestOf(char[] digest, String algorithm) {
		return isDigestOf(digest, getMessageDigest(algorithm).getDigestLength());
	}

	public static boolean isDigestOf(String digest, String algorithm) {
		return isDigestOf(digest, getMessageDigest(algorithm).getDigestLength());
	}
	
	public final static byte[] calculateDigestOf(byte[] value, String algorithm) {
		return getMessageDigest(algorithm).digest(value);
	}

	public final static byte[] calculateDigestOf(char[] value, String algorithm) {
		return calculateDigestOf(CharBuffer.wrap(value), algorithm);
	}

	public final static byte[] calculateDigestOf(String value, String algorithm) {
		return calculateDigestOf(CharBuffer.wrap(value), algorithm);
	}

	public final static byte[] calculateDigestOf(CharBuffer value, String algorithm) {
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(value);
		// Only the bytes up to limit are copied, since the buffer returned by encode may have
		// spare capacity beyond the encoded data.
		byte[] encodedBytes = new byte[byteBuffer.limit()];
		byteBuffer.get(encodedBytes);

		return calculateDigestOf(encodedBytes, algorithm);
	}

	public static boolean isDigestAlgorithm(String algorithm) {
		if (algorithm == null) {
			return false;
		}
		try {
			// getMessageDigest throws rather than returning null for unknown names, so the catch
			// gives false; the null check above keeps a null name away from
			// MessageDigest.getInstance.
			return DigestUtil.getMessageDigest(algorithm) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean calculateAndTestForEquality(char[] expected, char[] inputToCalculate, String algorithm) {
		return DigestUtil.areEqualDigests(expected, DigestUtil.digestToCharArray(DigestUtil.calculateDigestOf(inputToCalculate, algorithm)));
	}

	/**
	 * Unlike the char[] overload, where a null expected value just gives false, here expected must
	 * be non-null because toCharArray is called on it.
	 */
	public static boolean calculateAndTestForEquality(String expected, String inputToCalculate, String algorithm) {
		return DigestUtil.areEqualDigests(expected.toCharArray(), DigestUtil.digestToCharArray(DigestUtil.calculateDigestOf(inputToCalculate, algorithm)));
	}

}
