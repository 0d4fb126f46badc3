package com.calrolin.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs callback data: lower-case hex MD5 of the UTF-8 text, which the server recomputes from
 * the same fields.
 */
public class SignUtil {
	public static String sign(String text) {
		try {
			// MD5 and UTF-8 are required on every Java platform, so the catches below are not
			// expected to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking and %02x keep leading zeros, so 0x0a gives "0a" and the result is always
				// 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
