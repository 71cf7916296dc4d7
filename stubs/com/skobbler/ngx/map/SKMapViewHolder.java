/*
 * Stand-in for the skobbler map SDK's map holder (see com.skobbler.ngx.SKCoordinate): a layout
 * that holds the map surface and its callout.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {

	private final SKMapSurfaceView mapSurfaceView;
	private final SKCalloutView calloutView;

	public SKMapViewHolder(Context context) {
		this(context, null);
	}

	public SKMapViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapSurfaceView = new SKMapSurfaceView(context);
		calloutView = new SKCalloutView(context);
		calloutView.setVisibility(GONE);
		addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public SKMapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	public SKCalloutView getCalloutView() {
		return calloutView;
	}

	public void setMapSurfaceListener(SKMapSurfaceListener listener) {
		mapSurfaceView.listener = listener;
	}

	/**
	 * Empty in this stub; the SDK's holder resumes its map surface's drawing here.
	 */
	public void onResume() {
	}

	/**
	 * Empty in this stub; the SDK's holder pauses its map drawing here.
	 */
	public void onPause() {
	}
}
