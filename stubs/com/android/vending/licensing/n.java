/*
 * Stand-in for the licensing library's obfuscated preference store (the name is the one the
 * code uses): the app's preferences in a SharedPreferences file, "secure" values passing through
 * the obfuscator. The library is not served.
 */
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class n {

	private final SharedPreferences preferences;

	private final a_2 obfuscator;

	private final SharedPreferences.Editor editor;

	public n(SharedPreferences preferences, a_2 obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
		this.editor = preferences.edit();
	}

	private String read(String key, String defaultValue, boolean secure) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		return secure ? obfuscator.b(value, key) : value;
	}

	private void write(String key, String value, boolean secure, boolean blocking) {
		editor.putString(key, secure ? obfuscator.a(value, key) : value);
		if (blocking) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public String b(String key, String defaultValue, boolean secure) {
		return read(key, defaultValue, secure);
	}

	public void a(String key, String value, boolean secure) {
		write(key, value, secure, false);
	}

	public int b(String key, int defaultValue, boolean secure) {
		String value = read(key, null, secure);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public void a(String key, int value, boolean secure) {
		write(key, String.valueOf(value), secure, false);
	}

	public boolean a(String key, boolean defaultValue, boolean secure) {
		String value = read(key, null, secure);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void a(String key, boolean value, boolean secure, boolean blocking) {
		write(key, String.valueOf(value), secure, blocking);
	}

	// removes the key (its callers reset a flag or a saved value with it)
	public void a(String key, boolean blocking) {
		a(false, blocking, key);
	}

	public float b(String key, float defaultValue) {
		String value = read(key, null, false);
		return value == null ? defaultValue : Float.parseFloat(value);
	}

	public void a(String key, float value) {
		write(key, String.valueOf(value), false, false);
	}

	public void a(boolean secure, boolean blocking, String... keys) {
		for (String key : keys) {
			editor.remove(key);
		}
		if (blocking) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public String b(String key) {
		return read(key, null, true);
	}

	public String c(String key) {
		return read(key, null, false);
	}

	public boolean a(String key) {
		return preferences.contains(key);
	}

	public long b(String key, long defaultValue) {
		String value = read(key, null, false);
		return value == null ? defaultValue : Long.parseLong(value);
	}

	public void a(String key, long value) {
		write(key, String.valueOf(value), false, false);
	}

	public void a(String... keys) {
		a(false, false, keys);
	}

	public void a() {
		editor.commit();
	}
}
