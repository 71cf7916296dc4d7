package com.velbevik.view.fragment;

/**
 * What a row's background check found: whether the place was updated since the list was last
 * refreshed, and which place it was about.
 */
public final class PoiLoadResult {
	public int poiId;
	public boolean updated;
}
