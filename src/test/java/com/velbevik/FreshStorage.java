package com.velbevik;

import com.velbevik.storage.StoragePaths;

/** Each test starts with its own app folders: forgets the StoragePaths that an earlier test kept. */
public final class FreshStorage {

	private FreshStorage() {
	}

	public static void reset() throws Exception {
		java.lang.reflect.Field paths = StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
	}
}
