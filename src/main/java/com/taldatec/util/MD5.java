/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, turning the
 * checked lookup exceptions into IllegalStateException.
 */
package com.taldatec.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	private MD5() {}

	/**
	 * 字符串（UTF-8）的MD5
	 * @param source 原文
	 * @return 32位小写十六进制
	 */
	public static String getMD5(String source) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff prints a negative byte such as -1 as ff, and %02x keeps
				// leading zeros, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
