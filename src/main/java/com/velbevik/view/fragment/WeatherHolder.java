/*
 * Holds a weather row, which binds no data; the adapter adds a WeatherFragment to the weather
 * container instead.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class WeatherHolder extends RecyclerView.ViewHolder {
	final MorePanelAdapter adapter;
	
	WeatherHolder(MorePanelAdapter adapter,View itemView) {
		super(itemView);
		this.adapter = adapter;
	}
}
