package com.velbevik.view.poi;

/**
 * holds the page of a shared review
 */
final class ReviewShareHolder {
	/**
	 * The fragment whose point's review is shared (kind 312).
	 */
	final AbstractPoiFragment fragment;

	ReviewShareHolder(final AbstractPoiFragment fragment) {
		this.fragment = fragment;
	}
}
