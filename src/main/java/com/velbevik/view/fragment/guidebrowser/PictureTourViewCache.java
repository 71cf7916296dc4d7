/*
 * Binds a tour row with a photo: first the base holder's fields, then the photo symbol, then the
 * visited mark.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

final class PictureTourViewCache extends ViewCacheHolderNoPicture {
    
	final ViewCacheAdapter parentAdapter;
    public final PhotoViewCache photoCache;
    
	public PictureTourViewCache(final ViewCacheAdapter parentAdapter, final View rowView) {
		super(parentAdapter, rowView);
		this.parentAdapter = parentAdapter;
        photoCache = new PhotoViewCache(parentAdapter, rowView);
	}
    
	@Override
    public final void bindDefaultView(final Cursor cursor) {
    	super.bindDefaultView(cursor);
        photoCache.bindPhoto(cursor);
        new DebugLog(getClass().toString()+".ViewCacheAdapterPicture.bindDefaultView");
    	// The mark shows only when the visited column is 1 and the row's trip column equals the
    	// fragment's tripCategory; a visited row of another trip hides it.
    	boolean visited = cursor.getInt(parentAdapter.visitedColumn) == 1 && parentAdapter.fragment.tripCategory == cursor.getInt(parentAdapter.tripColumn);
    	if(visited){
    		visitedIcon.setVisibility(View.VISIBLE);
    	}
    	else{
    		visitedIcon.setVisibility(View.GONE);
    	}
    }

}
