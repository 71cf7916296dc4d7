/*
 * Attraction row whose thumbnail gets only the row's symbol and no loaded picture. bindDefaultView
 * runs the full row bind and then the thumbnail bind, and finally sets the visited mark again.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

// attraction row whose thumbnail view only receives the photo symbol
final class PoiPhotoViewHolder extends GuideBrowserPoiViewHolder {
    public final PhotoThumbHolder thumbHolder;
    final GuideBrowserAdapter adapter7;

    public PoiPhotoViewHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter7 = adapter;
        this.thumbHolder = new PhotoThumbHolder(adapter, v);
    }

    @Override
    public final void bindDefaultView(Cursor cursor) {
        super.bindDefaultView(cursor);
        this.thumbHolder.bindPhoto(cursor);
        new DebugLog(getClass().toString() + ".ViewCacheAdapterPicture.bindDefaultView");
        // Repeats the superclass rule so the visited mark is set after the thumbnail bind: it
        // requires visited equal to 1 and a visit trip equal to the fragment's tripCategory.
        boolean visitedInThisTrip = cursor.getInt(adapter7.visitedColumn) == 1 && adapter7.fragment.tripCategory == cursor.getInt(adapter7.visitTripColumn);
        if (visitedInThisTrip) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
    }
}
