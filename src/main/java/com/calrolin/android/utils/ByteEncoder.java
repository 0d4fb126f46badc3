package com.calrolin.android.utils;

import android.util.Base64;

/**
 * Encodes bytes as text the server decodes: Base64 on one line.
 */
public class ByteEncoder {
	public static String encode(byte[] data) {
		// NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
