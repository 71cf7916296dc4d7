/*
 * Binds a tour row by first writing the price text, then loading its picture through
 * PictureViewCache.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

final class TourViewCache extends NoPictureTourViewCache {
    
	final ViewCacheAdapter parentAdapter2;
    private final PictureViewCache pictureCache;

	public TourViewCache(final ViewCacheAdapter parentAdapter, final View rowView) {
		super(parentAdapter, rowView);
		this.parentAdapter2 = parentAdapter;
        pictureCache = new PictureViewCache(parentAdapter, rowView);
	}
    
	@Override
    public final void bindDefaultView(final Cursor cursor) {
    	super.bindDefaultView(cursor);
        pictureCache.bindPhoto(cursor);
    }

}
