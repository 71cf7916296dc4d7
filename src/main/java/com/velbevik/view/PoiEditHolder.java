/*
 * Caches the views of one POI row in the trip edit screen, looked up once by id from the layout
 * passed in. The description and selected fields are not set here and are left to the code that
 * uses the holder.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.reor_global.barbados.guide.R;

/**
 * Holder for GuideIAMtripEditActivity.java
 */
final class PoiEditHolder {

	public PositionImageView photo;
	public final TextView title;
	public String description;
	public boolean selected;
	public final Button clearButton;

	public RemoveButtonTextView removeButton;
	public View removeLayout;
	final GuideIAMtripEditActivity activity;

	public PoiEditHolder(GuideIAMtripEditActivity activity, View layout) {
		this.activity = activity;
		photo = (PositionImageView) layout.findViewById(R.id.photoIV);
		title = (TextView) layout.findViewById(R.id.poiTitleTV);
		clearButton = (Button) layout.findViewById(R.id.clearDataBtn);
		removeButton = (RemoveButtonTextView) layout.findViewById(R.id.removeIV_ref);
		removeLayout = layout.findViewById(R.id.removeIVRL);
	}

}
