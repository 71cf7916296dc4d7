/*
 * Stand-in for the licensing library's value obfuscator (the name is the one the code uses).
 * The library is not served; its cipher is not rebuilt here: values pass through unchanged.
 */
package com.android.vending.licensing;

public class a_2 {

	public a_2(byte[] salt, String packageName, String deviceId, String algorithm) {
	}

	public String a(String value, String key) {
		return value;
	}

	public String b(String value, String key) {
		return value;
	}
}
