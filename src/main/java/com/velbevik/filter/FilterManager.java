package com.velbevik.filter;

/**
 * The filter applied to the place pages; cleared when the pages reset.
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class FilterManager {
	private static FilterManager instance = null;

	public Object activeFilter;

	private FilterManager() {
	}

	public static FilterManager getInstance() {
		if (instance == null) instance = new FilterManager();
		return instance;
	}
}
