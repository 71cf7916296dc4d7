package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

/**
 * The picture part of a PoiListAdapter row with a picture: the symbol, then the row's picture
 * loaded into the same view.
 */
final class PicturePoiRowPartViewHolder extends PicturePoiPartViewHolder {

	PicturePoiRowPartViewHolder(PoiListAdapter adapter, View rowView) {
		super(adapter, rowView);
	}

	@Override
	public final void bind(Cursor cursor) {
		super.bind(cursor);
		adapter.fragment.loadImage(photoView, cursor.getString(adapter.pictureColumn), cursor.getInt(adapter.pictureIdColumn));
	}
}
