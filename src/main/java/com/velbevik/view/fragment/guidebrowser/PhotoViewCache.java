/*
 * Holds a row's thumbnail container and photo view and records the row's symbol on the photo view.
 * When GuideBrowserGeofenceFragment.fixedThumbnailHeight is set, both views get the same height:
 * the screen height divided by getTierFour, using integer division. bindPhoto only stores the
 * symbol; PictureViewCache also loads the picture.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;
import com.reor_global.barbados.guide.R;

class PhotoViewCache {
        
	final ViewCacheAdapter parentAdapter;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;
	
	public PhotoViewCache(final ViewCacheAdapter parentAdapter, final View rowView) {
		this.parentAdapter = parentAdapter;
        this.thumbContainer = (ViewGroup) rowView.findViewById(R.id.poiThumbRL);
        this.photoView = (PositionImageView) rowView.findViewById(R.id.photoIV);
        if(GuideBrowserGeofenceFragment.fixedThumbnailHeight){
        	int h = (AppPreferences.getInstance(rowView.getContext()).screenHeight/AppPreferences.getTierFour());
        	this.photoView.getLayoutParams().height = h;
        	this.thumbContainer.getLayoutParams().height = h;
        }
	}
	
	public void bindPhoto(final Cursor cursor) {
    	photoView.symbol = cursor.getString(parentAdapter.symbolColumn);
	}
	
}
