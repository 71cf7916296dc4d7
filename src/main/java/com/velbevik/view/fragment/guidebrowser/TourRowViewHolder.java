package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

/**
 * Tour row of PoiListAdapter with a picture (view type 1009): the tour price, then the picture.
 */
final class TourRowViewHolder extends TourRowNewViewHolder {
	private final PicturePoiRowPartViewHolder pictureRow;

	TourRowViewHolder(PoiListAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.pictureRow = new PicturePoiRowPartViewHolder(adapter, itemView);
	}

	@Override
	public final void bindDefaultView(Cursor cursor) {
		super.bindDefaultView(cursor);
		pictureRow.bind(cursor);
	}
}
