package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

// TourViewHolder with a photo thumbnail loaded through PhotoLoaderHolder
final class TourPhotoViewHolder extends TourViewHolder {
    private final PhotoLoaderHolder photoHolder;
    final GuideBrowserAdapter adapter9;

    public TourPhotoViewHolder(GuideBrowserAdapter adapter, View v) {
        super(adapter, v);
        this.adapter9 = adapter;
        this.photoHolder = new PhotoLoaderHolder(adapter, v);
    }

    @Override
    public final void bindDefaultView(Cursor cursor) {
        // The early return in TourViewHolder.bindDefaultView leaves only that method, so the photo still
        // loads.
        super.bindDefaultView(cursor);
        this.photoHolder.bindPhoto(cursor);
    }
}
