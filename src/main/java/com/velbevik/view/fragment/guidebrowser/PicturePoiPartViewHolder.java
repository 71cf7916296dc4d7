package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.PositionImageView;
import com.reor_global.barbados.guide.R;

/**
 * The thumbnail part of a place row of PoiListAdapter; binding it only hands the row's symbol to
 * the image view, which shows it until a picture is set.
 */
class PicturePoiPartViewHolder {
	final PoiListAdapter adapter;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;

	PicturePoiPartViewHolder(PoiListAdapter adapter, View rowView) {
		this.adapter = adapter;
		this.thumbContainer = (ViewGroup) rowView.findViewById(R.id.poiThumbRL);
		this.photoView = (PositionImageView) rowView.findViewById(R.id.photoIV);
	}

	public void bind(Cursor cursor) {
		photoView.symbol = cursor.getString(adapter.symbolColumn);
	}
}
