/*
 * Turns a string into its MD5 hex digest through MessageDigest; a null string makes getBytes
 * throw, which surfaces wrapped in a RuntimeException.
 */
package com.tortemex.shopping.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 小写十六进制的 MD5（UTF-8），32 位。
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// Each byte yields two hex digits, high nibble first; the 0x0f mask drops the sign
				// bits the shift drags in, so byte -1 becomes "ff".
				result.append(Character.forDigit((b >> 4) & 0x0f, 16));
				result.append(Character.forDigit(b & 0x0f, 16));
			}
			return result.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}
}
