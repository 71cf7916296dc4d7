package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

/**
 * Plain row of ViewCacheAdapter for the old layout: the common row fields, then the thumbnail's
 * symbol (no picture is loaded).
 */
final class DefaultViewCache extends ViewCacheHolderNoPicture {
	private final PhotoViewCache photoCache;

	DefaultViewCache(ViewCacheAdapter adapter, View rowView) {
		super(adapter, rowView);
		this.photoCache = new PhotoViewCache(adapter, rowView);
	}

	@Override
	public final void bindDefaultView(Cursor cursor) {
		super.bindDefaultView(cursor);
		photoCache.bindPhoto(cursor);
	}
}
