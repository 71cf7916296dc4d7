package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a place row of a trip day; bindCursor of the subclass fills these fields and its
 * onClick reads them.
 */
public abstract class BasePoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	/** Local id of the place; negative ids mark rows that are not places. */
	public int poiId;
	/** Id of the place on the server. */
	public int remoteId;
	public int visitPosition;
	public int dayNumber;
	public int periodType;
	/** One-based place of the row in the day's itinerary. */
	public int orderInView;
	public boolean hasLocation;
	public boolean isStartingPoint;

	public BasePoiViewHolder(View itemView) {
		super(itemView);
	}
}
