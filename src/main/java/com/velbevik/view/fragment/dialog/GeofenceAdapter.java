/*
 * Feeds the geofence settings list: each GeofenceItem from the list given at construction is bound
 * to a GeofenceItemViewHolder row, while the sticky-header callbacks supply a title row built by
 * onCreateHeaderViewHolder. Every position reports view type 30 and section id -155, so isHeader
 * is never true and all rows share one section.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.view.adapter.header.ActivityListener;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class GeofenceAdapter extends RecyclerView.Adapter
		implements ActivityListener{

	final GeofenceSettingsFragment fragment;
    private final ArrayList<GeofenceItem> items;

	GeofenceAdapter(GeofenceSettingsFragment fragment, ArrayList<GeofenceItem> items) {
		super();
		this.fragment = fragment;
        this.items = items;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The adapter is used to build each row of the list
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The row is inflated with attachToRoot false, because the RecyclerView adds the row to
	    // the parent itself.
	    return new GeofenceItemViewHolder(this ,inflater.inflate(R.layout.geofence_notification_settings_item, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// getItem returns null for an out-of-range position, so no row is bound for it.
		GeofenceItem item = getItem(position); 
		if(item!=null) {
			GeofenceItemViewHolder vh = (GeofenceItemViewHolder) holder;
			vh.bind(item);
		}
	}

	@Override
	public final int getItemViewType(int position) {
		return 30;
	}

	@Override
	public final long getItemId(int position) {
		GeofenceItem item = getItem(position);
		if(item != null){
			// The row's id is the geofence id; a position outside the list gives -1.
			return item.geofenceId;
		}else{
			return -1;
		}
	}

	@Override
	public final int getItemCount() {
		return items!=null ? items.size() : 0;
	}


	final GeofenceItem getItem(int position) {
		// A null list, a negative index or an index at or past the end returns null instead of
		// throwing.
		if(position>= 0 && items!=null && position < items.size()) {
			return items.get(position);
		}
		return null;
	}
	

	/**
	 * Every index gives the same constant, the same value getSectionId returns.
	 */
	@Override
	public final long getHeaderId(int index) {
    	return -155L;
    }

    @Override
	public final int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		// The title layout carries no per-position data, so onBindHeaderViewHolder leaves it as
		// inflated.
		return new TitleViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.geofence_notification_settings_title, parent, false));
	}

	@Override
	public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}

	@Override
	public final boolean isHeader(int position) {
		return 0 == getItemViewType(position);
	}
	
	@Override
	public final boolean hasStickyHeaders() {
		return true;
	}

	@Override
	public final int getHeaderSpan() {
		return 1;
	}

	@Override
	public final int getPositionForSection(int position) {
		return position;
	}

	@Override
	public final long getSectionId(int position) {
		return -155L;
	}
	
}
