/*
 * Holds the inflated title row of the geofence list; it keeps its adapter but binds nothing.
 */
package com.velbevik.view.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class TitleViewHolder extends RecyclerView.ViewHolder{

	final GeofenceAdapter adapter;

	TitleViewHolder(GeofenceAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
	}
}
