package com.velbevik.util;

import android.util.Base64;

/**
 * Base64 with the standard alphabet, on one line, as the server headers and the stored values
 * carry it.
 */
public final class Base64Coder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
