/*
 * Extends the no-picture row binding with a photo. The full no-picture bind runs first, then
 * PictureViewCache binds the photo from the same cursor row, and the visited mark is set again
 * with the same rule.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

final class ViewCacheHolderPicture extends ViewCacheHolderNoPicture {
    final ViewCacheAdapter adapter11;
    public final PictureViewCache pictureHolder;

    public ViewCacheHolderPicture(final ViewCacheAdapter adapter11, final View view) {
        super(adapter11, view);
        this.adapter11 = adapter11;
        // PictureViewCache receives the same adapter and row view as this holder.
        this.pictureHolder = new PictureViewCache(adapter11, view);
    }

    @Override
    public final void bindDefaultView(final Cursor cursor) {
        super.bindDefaultView(cursor);
        this.pictureHolder.bindPhoto(cursor);
        new DebugLog(this.getClass().toString() + ".ViewCacheAdapterPicture.bindDefaultView");
        // The same visited rule as the parent, applied again after bindPhoto: the flag must be 1
        // and the trip column must equal tripCategory.
        final boolean visited = cursor.getInt(this.adapter11.visitedColumn) == 1 && this.adapter11.fragment.tripCategory == cursor.getInt(this.adapter11.tripColumn);
        if (visited) {
            this.visitedIcon.setVisibility(View.VISIBLE);
        } else {
            this.visitedIcon.setVisibility(View.GONE);
        }
    }
}
