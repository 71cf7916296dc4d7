package com.velbevik;

import com.velbevik.storage.StoragePaths;

/**
 * Each test starts with its own app folders and preferences: forgets the StoragePaths, the
 * AppPreferences (which holds the preferences of the test's application), the AppSession and the
 * file provider's folders that an earlier test kept.
 */
public final class FreshStorage {

	private FreshStorage() {
	}

	public static void reset() throws Exception {
		java.lang.reflect.Field paths = StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		java.lang.reflect.Field prefs = com.velbevik.util.AppPreferences.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		java.lang.reflect.Field session = com.velbevik.session.AppSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}
}
