/*
 * Adds picture loading to PhotoThumbHolder: after the base bind sets the symbol, the picture name
 * and trip id are read from the row and handed to the fragment, which loads into the photo view.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

// photo holder that also has the adapter's fragment load the row's picture
final class PhotoLoaderHolder extends PhotoThumbHolder {
    final GuideBrowserAdapter adapter10;

    public PhotoLoaderHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter10 = adapter;
    }

    @Override
    public final void bindPhoto(Cursor cursor) {
        // The symbol is set by the base bind before the image load is requested.
        super.bindPhoto(cursor);
        new DebugLog(getClass().toString() + ".ViewPictureHolder.bindDefaultView");
        String picture = cursor.getString(adapter10.pictureColumn);
        int attractionId = cursor.getInt(adapter10.pictureIdTripColumn);
        adapter10.fragment.loadImage(this.photoView, picture, attractionId);
    }
}
