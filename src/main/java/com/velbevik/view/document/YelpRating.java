package com.velbevik.view.document;

/**
 * A place's rating on the external review site: the average out of five, how many reviews
 * make it, and the page that shows them.
 */
public final class YelpRating {

	public double rating;
	public int reviewCount;
	public String url;
}
