/*
 * Extends the photo binding by also loading the row's picture into the photo view.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

final class PictureViewCache extends PhotoViewCache {
    
	final ViewCacheAdapter parentAdapter3;

	public PictureViewCache(final ViewCacheAdapter parentAdapter3, final View rowView) {
		super(parentAdapter3, rowView);
		this.parentAdapter3 = parentAdapter3;
	}

    @Override
    public final void bindPhoto(final Cursor cursor) {
    	super.bindPhoto(cursor);
        new DebugLog(getClass().toString()+".ViewPictureHolder.bindDefaultView");
		// After the symbol is set, the picture column and trip id go to loadImage, where a
		// positive trip id loads remotely and any other value loads locally.
		String symbolPath = cursor.getString(parentAdapter3.pictureColumn);
		parentAdapter3.fragment.loadImage(photoView, symbolPath, cursor.getInt(parentAdapter3.pictureIdTripColumn));
    }

}
