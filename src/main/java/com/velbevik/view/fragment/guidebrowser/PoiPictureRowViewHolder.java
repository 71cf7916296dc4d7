/*
 * Row holder for view type 1010, rows with a picture. After the parent binds the shared row
 * fields, the same cursor is handed to a picture part holder built over the same item view.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.DebugLog;

final class PoiPictureRowViewHolder extends PoiRowViewHolder {
    public final PicturePoiRowPartViewHolder pictureRow;

    final PoiListAdapter rowAdapter2;
    public PoiPictureRowViewHolder(PoiListAdapter adapter, View pItemView) {
        super(adapter, pItemView);
        rowAdapter2 = adapter;

        this.pictureRow = new PicturePoiRowPartViewHolder(adapter,pItemView);

    }

    @Override
    public final void bindDefaultView(Cursor cursor) {
        super.bindDefaultView(cursor);

        this.pictureRow.bind(cursor);

        new DebugLog(getClass() + ".ViewCacheAdapterPicture.bindDefaultView");
    }
}
