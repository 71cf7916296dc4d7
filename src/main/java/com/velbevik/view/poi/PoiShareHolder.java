package com.velbevik.view.poi;

import com.velbevik.model.MapMarker;

/**
 * holds the marker of a shared visit
 */
final class PoiShareHolder {
	/**
	 * Pairs the fragment with the marker of a kind 314 visit share.
	 */
	final MapMarker marker;
	final AbstractPoiFragment fragment;
	PoiShareHolder(final AbstractPoiFragment fragment, final MapMarker marker) {
		this.fragment = fragment;
		this.marker = marker;
	}
}
