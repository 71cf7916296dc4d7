/*
 * Feeds a list of trip summaries to a RecyclerView, inflating one row per summary and leaving
 * binding to LoadTripViewHolder. The holder keeps this adapter so it can reach the activity and
 * getItem. A null list counts as empty.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.TravelSummary;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * Adapter for GuideLoadTripActivity.java
 */
final class LoadTripAdapter extends RecyclerView.Adapter {

	private final ArrayList<TravelSummary> trips;
	final GuideLoadTripActivity activity;

	LoadTripAdapter(GuideLoadTripActivity activity, ArrayList<TravelSummary> trips) {
		this.activity = activity;
		this.trips = trips;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.guide_load_trip_items, parent, false);
		return new LoadTripViewHolder(this, view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		TravelSummary item = getItem(position);
		// getItem returns null for an out-of-range position, and such a row is left unbound.
		if (item != null) {
			LoadTripViewHolder holder = (LoadTripViewHolder) viewHolder;
			holder.bind(item, position);
		}
	}

	@Override
	public long getItemId(int position) {
		TravelSummary item = getItem(position);
		if (item != null) {
			// The trip's sequence doubles as the row id; -1 is returned when no item exists.
			return item.sequence;
		}
		return -1L;
	}

	@Override
	public int getItemCount() {
		return trips != null ? trips.size() : 0;
	}

	final TravelSummary getItem(int position) {
		if (position >= 0 && trips != null && position < trips.size()) {
			return trips.get(position);
		}
		return null;
	}

}
