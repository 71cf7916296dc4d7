package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

// attraction row with a photo thumbnail loaded through the fragment
final class PoiPhotoLoaderViewHolder extends GuideBrowserPoiViewHolder {
    public final PhotoLoaderHolder photoHolder;
    final GuideBrowserAdapter adapter6;

    /**
     * The photo views are found in the same row view as the text views.
     */
    public PoiPhotoLoaderViewHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter6 = adapter;
        this.photoHolder = new PhotoLoaderHolder(adapter, v);
    }

    @Override
    public final void bindDefaultView(Cursor cursor) {
        // The text fields are bound before the photo load starts.
        super.bindDefaultView(cursor);
        this.photoHolder.bindPhoto(cursor);
        new DebugLog(getClass().toString() + ".ViewCacheAdapterPicture.bindDefaultView");
        // Repeats the visited-mark rule from GuideBrowserPoiViewHolder: the row must be visited and its visit
        // trip must match tripCategory.
        boolean visitedInThisTrip = cursor.getInt(adapter6.visitedColumn) == 1 && adapter6.fragment.tripCategory == cursor.getInt(adapter6.visitTripColumn);
        if (visitedInThisTrip) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
    }
}
