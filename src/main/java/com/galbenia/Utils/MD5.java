/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex digits.
 */
package com.galbenia.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：密码上送与本地缓存文件名都用它
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制；null按""计算
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff turns negative bytes into 0–255, so %02x always prints two digits.
				// For example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both failures are rethrown unchecked, since MD5 and UTF-8 are required on every Java
			// platform.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
