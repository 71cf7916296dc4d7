package com.velbevik.view;

/**
 * Item of the suggested itinerary list.
 */
public final class SuggestedItineraryItem {

	public String code;
	public int itemId;
	/**
	 * Selects the row layout in SuggestedItineraryAdapter. A value of 0 marks a header.
	 */
	public int viewType;
	public String topic;
	public String title;
	public String description;
	public long duration;
	public String imageKey;
	public int imageId;
}
